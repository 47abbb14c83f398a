/*
 * Tests that EntryPointCaller runs an executable by class name for the module instance of its
 * environment and returns the executable's output variables as a map. Echo joins its input with
 * the id of the instance it ran for, which shows that the call ran for that instance.
 */
package com.obmelix.starface.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.RuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.jupiter.api.Test;

class EntryPointCallerTest {

    /** The entry point called: answers its input and the id of the instance it ran for. */
    public static class Echo implements IBaseExecutable {
        @InputVar
        public String text;
        @OutputVar
        public String answer;

        @Override
        public void execute(IRuntimeEnvironment context) {
            answer = text + "@" + context.getInvocationInfo().getModuleInstance().getId();
        }
    }

    @Test
    void callsAnEntryPointOfTheSameInstanceThroughTheRegistry() {
        String id = UUID.randomUUID().toString();
        ModuleInstance instance = new ModuleInstance(id, new Module("m", "M", "v"), new SimpleLog("Host"));
        // The instance is added to the registry held by the component provider, so the caller can
        // look it up there.
        StarfaceComponentProvider.getInstance().fetch(ModuleRegistry.class).addInstance(instance);
        EntryPointCaller caller = new EntryPointCaller(new RuntimeEnvironment(instance));

        // Outputs are keyed by the name of the @OutputVar field; inputs are set by the name of the
        // @InputVar field.
        assertEquals(Map.of("answer", "hi@" + id), caller.callEntryPoint(Echo.class.getName(), Map.of("text", "hi")));
        // Called without inputs, text stays null, and string concatenation turns it into "null".
        assertEquals(Map.of("answer", "null@" + id), caller.callEntryPoint(Echo.class.getName()));
    }
}
