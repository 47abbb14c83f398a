/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.ExitException;
import de.vertico.starface.module.core.runtime.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.commons.logging.impl.SimpleLog;

/**
 * Does the host's part: builds the module and one instance of it, installs the module's classes
 * into the module repository, and calls functions as the host calls them.
 *
 * Usage: ModuleRunner &lt;function class&gt; [name=value ...] [&lt;function class&gt; [name=value ...] ...]
 * Other enabled instances of the module: -Dstarface.instances (default 1 in all).
 */
public class ModuleRunner {

    public static final String MODULE_ID = "security";

    public static final String MODULE_DIR = "/var/starface/module/modules/repo/%s";

    private static final String MODULE_PACKAGE = "com/obmelix";

    private static final ObjectMapper JSON = new ObjectMapper();

    public static void main(String[] args) throws Exception {
        if (args.length == 0 || args[0].contains("=")) {
            System.err.println("Usage: ModuleRunner <function class> [name=value ...] ...");
            System.exit(2);
        }
        ModuleInstance instance = createInstance();
        ModuleRegistry registry = StarfaceComponentProvider.getInstance().fetch(ModuleRegistry.class);
        for (int i = 1; i < Integer.getInteger("starface.instances", 1); i++) {
            registry.addInstance(new ModuleInstance(UUID.randomUUID().toString(), instance.getModule(), new SimpleLog("Host")));
        }
        installModule(MODULE_ID);

        int i = 0;
        while (i < args.length) {
            String function = args[i++];
            Map<String, Object> inputs = new LinkedHashMap<>();
            for (; i < args.length && args[i].contains("="); i++) {
                inputs.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
            }
            System.out.println(function + " " + inputs);
            try {
                for (Map.Entry<String, Object> output : new RuntimeEnvironment(instance).call(function, inputs).entrySet()) {
                    System.out.println("  " + output.getKey() + " = " + JSON.writeValueAsString(output.getValue()));
                }
            } catch (ExitException e) {
                System.out.println("  ended with ExitException");
            } catch (Exception e) {
                System.out.println("  ended with " + e);
            }
            System.out.println(String.format("  instance %s: name = %s, disabled = %s", instance.getId(),
                    instance.getName(), instance.getDisabled()));
        }
        awaitQueuedWork();
        System.exit(0);
    }

    /**
     * The module with the host's one instance of it, registered in the module registry. The
     * instance id is a UUID that stays the same from run to run.
     */
    public static ModuleInstance createInstance() {
        Module module = new Module(MODULE_ID, "Security", "obmelix");
        ModuleInstance instance = new ModuleInstance(UUID.nameUUIDFromBytes(MODULE_ID.getBytes()).toString(), module,
                new SimpleLog("Host"));
        StarfaceComponentProvider.getInstance().fetch(ModuleRegistry.class).addInstance(instance);
        return instance;
    }

    /**
     * Installs anew the module's jars and class folders found on the class path into the module
     * repository directory.
     */
    public static void installModule(String moduleId) throws IOException {
        Path repo = Paths.get(String.format(MODULE_DIR, moduleId));
        if (Files.exists(repo)) {
            try (Stream<Path> old = Files.walk(repo)) {
                old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(repo);
        Enumeration<URL> locations = ModuleRunner.class.getClassLoader().getResources(MODULE_PACKAGE);
        while (locations.hasMoreElements()) {
            URL location = locations.nextElement();
            if ("jar".equals(location.getProtocol())) {
                Path jar = Paths.get(((JarURLConnection) location.openConnection()).getJarFileURL().getPath());
                Files.copy(jar, repo.resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Path classes = Paths.get(location.getPath()).getParent().getParent();
                try (Stream<Path> files = Files.walk(classes.resolve(MODULE_PACKAGE))) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Path target = repo.resolve(classes.relativize(file).toString());
                        if (Files.isDirectory(file)) {
                            Files.createDirectories(target);
                        } else {
                            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    /**
     * Waits until every other thread that keeps the program alive has been idle for a moment, so
     * queued mails and saves are done.
     */
    private static void awaitQueuedWork() throws InterruptedException {
        int idleChecks = 0;
        for (int i = 0; i < 300 && idleChecks < 3; i++) {
            Thread.sleep(100);
            boolean idle = true;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread != Thread.currentThread() && !thread.isDaemon() && thread.getState() != Thread.State.WAITING) {
                    idle = false;
                }
            }
            idleChecks = idle ? idleChecks + 1 : 0;
        }
    }
}
