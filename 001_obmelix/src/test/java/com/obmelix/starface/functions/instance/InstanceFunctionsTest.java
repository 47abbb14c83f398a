/*
 * Tests two instance functions on instances of one shared module, each registered in the
 * ModuleRegistry by instance(). DisableInstanceIfNotUnique must leave its instance running while
 * the only other instance is disabled. Once the other is enabled, it must disable its own instance
 * and end the call with ExitException. SetInstanceName must set the instance name.
 */
package com.obmelix.starface.functions.instance;

import static org.junit.jupiter.api.Assertions.*;

import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.ExitException;
import de.vertico.starface.module.core.runtime.RuntimeEnvironment;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.jupiter.api.Test;

class InstanceFunctionsTest {

    /**
     * All instances share this module, which the uniqueness test depends on.
     */
    private static final Module MODULE = new Module(UUID.randomUUID().toString(), "Security", "obmelix");

    private static ModuleInstance instance() {
        ModuleInstance instance = new ModuleInstance(UUID.randomUUID().toString(), MODULE, new SimpleLog("Host"));
        StarfaceComponentProvider.getInstance().fetch(ModuleRegistry.class).addInstance(instance);
        return instance;
    }

    @Test
    void disablesThisInstanceOnlyWhenAnotherIsEnabled() throws Exception {
        ModuleInstance self = instance();
        ModuleInstance other = instance();
        other.setDisabled(true);
        String function = DisableInstanceIfNotUnique.class.getName();
        new RuntimeEnvironment(self).call(function, Map.of());
        assertFalse(self.getDisabled());

        other.setDisabled(false);
        assertThrows(ExitException.class, () -> new RuntimeEnvironment(self).call(function, Map.of()));
        assertTrue(self.getDisabled());
        // Only the calling instance is disabled; the other one stays enabled.
        assertFalse(other.getDisabled());
    }

    @Test
    void setsTheNameOfTheInstance() throws Exception {
        ModuleInstance instance = instance();
        new RuntimeEnvironment(instance).call(SetInstanceName.class.getName(), Map.of("name", "Zentrale"));
        assertEquals("Zentrale", instance.getName());
    }
}
