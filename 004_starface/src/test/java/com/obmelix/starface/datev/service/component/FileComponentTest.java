/*
 * Checks that FileComponent keeps two maps as JSON files under a directory for each instance.
 * load(false) reads addressees.json and load(true) reads institutions.json. Scheduled saves are
 * written when the instance's injector closes, and a later injector for the same id reads them
 * back. Each test uses a fresh UUID, so its injector and directory are its own, and removeFiles
 * deletes both files and the directory afterwards.
 */
package com.obmelix.starface.datev.service.component;

import static org.junit.jupiter.api.Assertions.*;

import com.obmelix.starface.datev.service.ConfigurationService;
import com.obmelix.starface.dependency.ClassFinder;
import com.obmelix.starface.dependency.DependencyInjector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FileComponentTest {

    private final UUID id = UUID.randomUUID();
    private final Path dir = Paths.get(String.format(FileComponent.INSTANCE_DIR, id));

    /** Starts this instance's injector over the part's classes, as InitDI does over the module's. */
    private FileComponent open() throws Exception {
        // The Log and executor are registered before init, so they can be wired into the classes
        // the ClassFinder finds.
        DependencyInjector di = DependencyInjector.getInstance(id);
        di.addDependency(Log.class, new SimpleLog("test"));
        di.addDependency(ScheduledExecutorService.class, Executors.newSingleThreadScheduledExecutor());
        // The ClassFinder scans the class folder or jar that FileComponent itself was loaded from.
        di.init(new ClassFinder(Paths.get(FileComponent.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString()));
        // Gives the configuration service the same id that dir is built from, so the files land in
        // dir.
        di.fetch(ConfigurationService.class).setModuleInstanceId(id);
        return di.fetch(FileComponent.class);
    }

    @AfterEach
    void removeFiles() throws Exception {
        // Closing first means no pending save can write a file after the deletions below.
        DependencyInjector.getInstance(id).close();
        for (String name : new String[] {"addressees.json", "institutions.json"}) {
            Files.deleteIfExists(dir.resolve(name));
        }
        // The directory goes last, because deleteIfExists throws on a directory that is not empty.
        Files.deleteIfExists(dir);
    }

    @Test
    void closeWritesPendingSavesThatALaterStartLoads() throws Exception {
        FileComponent files = open();
        // With no file yet, load returns an empty map.
        assertTrue(files.load(false).isEmpty());
        files.scheduleSaving(Map.of("01", "a", "02", "b"), false);
        files.scheduleSaving(Map.of("03", "c"), true);
        // Closing the injector writes both scheduled saves, and the check right after proves the
        // write happened during close.
        DependencyInjector.getInstance(id).close();
        assertTrue(Files.exists(dir.resolve("addressees.json")));

        // A new injector for the same id reads what the closed one wrote.
        files = open();
        assertEquals(Map.of("01", "a", "02", "b"), files.load(false));
        assertEquals(Map.of("03", "c"), files.load(true));
    }

    @Test
    void deleteAndEmptySaveRemoveTheFileAndBadFilesLoadEmpty() throws Exception {
        FileComponent files = open();
        files.scheduleSaving(Map.of("01", "a"), false);
        files.scheduleSaving(Map.of("03", "c"), true);
        DependencyInjector.getInstance(id).close();

        files = open();
        files.delete(false);
        // A second delete of a missing file must not fail.
        files.delete(false);
        assertTrue(files.load(false).isEmpty());
        // Deleting one map leaves the other file intact.
        assertEquals(Map.of("03", "c"), files.load(true));
        // Saving an empty map removes institutions.json instead of writing an empty one.
        files.scheduleSaving(Map.of(), true);
        DependencyInjector.getInstance(id).close();
        assertFalse(Files.exists(dir.resolve("institutions.json")));

        // A file that cannot be parsed loads as an empty map instead of throwing.
        Files.writeString(dir.resolve("addressees.json"), "{not json");
        assertTrue(open().load(false).isEmpty());
    }
}
