/*
 * Tests that a started ObmelixComponent stops and unregisters any other instance whose class has
 * the same name but was loaded by a different class loader, as happens after a module update.
 * earlierProbe() builds such an instance. The test covers a component that is already running, one
 * that was only registered and is removed on shutdown, and registering before or after start.
 */
package com.obmelix.starface;

import static org.junit.jupiter.api.Assertions.*;

import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.RuntimeEnvironment;

import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.jupiter.api.Test;

class ObmelixComponentTest {

    /** A caller's component. */
    public static class Probe extends ObmelixComponent {
    }

    /** A Probe of the same class name, as loaded by an earlier class loader before a module update. */
    private static ObmelixComponent earlierProbe() throws Exception {
        // The loader defines Probe itself and passes every other class to the parent.
        ClassLoader earlier = new ClassLoader(Probe.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Passing other classes to the parent keeps ObmelixComponent shared, so the cast
                // of the new instance succeeds.
                if (!name.equals(Probe.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                // Reads Probe's bytes through the parent and defines them again, giving a second
                // Class object with the same name.
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        return (ObmelixComponent) earlier.loadClass(Probe.class.getName()).getDeclaredConstructor().newInstance();
    }

    @Test
    void startAndShutdownRemoveOtherInstancesOfTheSameClassName() throws Exception {
        StarfaceComponentProvider provider = StarfaceComponentProvider.getInstance();
        RuntimeEnvironment context = new RuntimeEnvironment(
                new ModuleInstance(UUID.randomUUID().toString(), new Module("m", "M", "v"), new SimpleLog("Host")));
        ObmelixComponent old = earlierProbe();
        old.init(context);
        old.start();
        provider.register(old);

        Probe probe = new Probe();
        // Calling start before init leaves the component not running.
        probe.start();
        assertFalse(probe.isRunning());
        probe.init(context);
        probe.start();
        provider.register(probe);
        assertTrue(probe.isRunning());
        assertFalse(old.isRunning());
        // The earlier instance is stopped and no longer registered, while the new one is running.
        assertNull(provider.fetch(old.getClass()));

        ObmelixComponent neverStarted = earlierProbe();
        provider.register(neverStarted);
        probe.shutdown();
        // Shutdown removes an instance of the same name that was registered but never started, yet
        // fetching by Probe.class still returns probe.
        assertNull(provider.fetch(neverStarted.getClass()));
        assertSame(probe, provider.fetch(Probe.class));

        ObmelixComponent older = earlierProbe();
        older.init(context);
        older.start();
        provider.register(older);
        Probe newer = new Probe();
        newer.init(context);
        // Here the new instance is registered before it starts, and starting still stops and
        // removes the older one.
        provider.register(newer);
        newer.start();
        assertFalse(older.isRunning());
        assertNull(provider.fetch(older.getClass()));
        assertSame(newer, provider.fetch(Probe.class));
    }
}
