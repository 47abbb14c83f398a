/*
 * Provides a RuntimeEnvironment for tests: it registers a fresh module instance, resolves resource
 * files inside a given directory and copies each log message into a buffer the test can read.
 * Tests call functions through it, then inspect instance and logged, or use logs to wait for text
 * written from another thread.
 */
package com.obmelix.license.starface.module.api.functions;

import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.ModuleRunner;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Path;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

/** The host's environment for a new registered instance, with a log the test can read. */
public class LicenseHost extends RuntimeEnvironment {

    public final ModuleInstance instance;
    /**
     * StringBuffer is synchronized, which matters because mails are logged from their own thread
     * while the test reads.
     */
    public final StringBuffer logged = new StringBuffer();
    private final Path resources;
    private final Log log = new SimpleLog("Security") {
        @Override
        protected void log(int type, Object message, Throwable t) {
            // Error messages get an [ERROR] prefix and all others [LOG], one line per message. The
            // message is then passed on to SimpleLog as well.
            logged.append(type == LOG_LEVEL_ERROR ? "[ERROR] " : "[LOG] ").append(message).append('\n');
            super.log(type, message, t);
        }
    };

    public LicenseHost(Path resources) {
        // The instance gets a random id and belongs to the module named by ModuleRunner.MODULE_ID.
        this(new ModuleInstance(UUID.randomUUID().toString(),
                new Module(ModuleRunner.MODULE_ID, "Security", "obmelix"), new SimpleLog("Host")), resources);
    }

    private LicenseHost(ModuleInstance instance, Path resources) {
        super(instance);
        this.instance = instance;
        this.resources = resources;
        // Registers the instance so that registry lookups made by the called functions can find
        // it.
        StarfaceComponentProvider.getInstance().fetch(ModuleRegistry.class).addInstance(instance);
    }

    @Override
    public Log getLog() {
        return log;
    }

    @Override
    public File findResourceFile(String name) {
        return resources.resolve(name).toFile();
    }

    /** Whether the log holds the text within ten seconds (mails are sent on their own thread). */
    public boolean logs(String text) throws InterruptedException {
        // Checks every 100 ms, at most 100 times, then checks once more for the result.
        for (int i = 0; i < 100 && !logged.toString().contains(text); i++) {
            Thread.sleep(100);
        }
        return logged.toString().contains(text);
    }
}
