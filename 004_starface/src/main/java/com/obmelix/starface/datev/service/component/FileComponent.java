package com.obmelix.starface.datev.service.component;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obmelix.starface.common.JsonObjectMapper;
import com.obmelix.starface.dependency.annotations.Autowired;
import com.obmelix.starface.dependency.annotations.Component;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

/**
 * Stores the contacts of a module instance as JSON files in the instance's directory, one file for
 * addressees and one for institutions. In every method, true selects institutions and false
 * selects addressees.
 * <p>
 * Saving happens shortly after it is requested, on the executor. {@link #close()} waits for
 * pending saves, so nothing is lost when the injector closes.
 */
@Component
public class FileComponent implements AutoCloseable {

    /**
     * %s is replaced by the module instance id. The contact files are stored in that directory.
     */
    public static final String INSTANCE_DIR = "/var/starface/module/instances/repo/%s";

    private static final String ADDRESSEES_FILE = "addressees.json";
    private static final String INSTITUTIONS_FILE = "institutions.json";

    private static final long SAVE_DELAY_MILLIS = 500;
    private static final long CLOSE_TIMEOUT_SECONDS = 10;

    private static final TypeReference<Map<String, String>> CONTACTS_TYPE = new TypeReference<>() {
    };

    @Autowired
    private Log log;

    @Autowired
    private ScheduledExecutorService executor;

    private final JsonObjectMapper mapper = new JsonObjectMapper();

    private volatile UUID moduleInstanceId;

    /**
     * Set the module instance whose files are used. Has to be called before any other method.
     *
     * @param id the module instance id
     */
    public void setModuleInstanceId(UUID id) {
        this.moduleInstanceId = id;
    }

    /**
     * Load the stored contacts.
     *
     * @param institutions true for institutions, false for addressees
     * @return the stored phone numbers and Datev ids (Ucid); empty if there is no file or it cannot
     *         be read
     */
    public Map<String, String> load(boolean institutions) {
        Map<String, String> contacts = new HashMap<>();
        Path file = getFile(institutions);
        if (!Files.exists(file)) {
            return contacts;
        }
        try {
            contacts.putAll(mapper.readValue(file.toFile(), CONTACTS_TYPE));
            log.debug(String.format("Loaded %s contacts from %s.", contacts.size(), file));
        } catch (IOException | RuntimeException e) {
            log.error(String.format("Could not load contacts from %s.", file), e);
        }
        return contacts;
    }

    /**
     * Save contacts shortly after this call, on the executor. The content of the map is copied
     * when the save runs, so the latest state is written; no contacts leave no file. Failures are
     * logged, never thrown.
     *
     * @param contacts the phone numbers and Datev ids (Ucid) to save
     * @param institutions true for institutions, false for addressees
     */
    public void scheduleSaving(Map<String, String> contacts, boolean institutions) {
        Path file = getFile(institutions);
        // Kept locally, so a running save still logs after the injector cleared the field.
        Log logger = log;
        executor.schedule(() -> save(contacts, file, logger), SAVE_DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Delete the stored contacts. Does nothing if there is no file.
     *
     * @param institutions true for institutions, false for addressees
     */
    public void delete(boolean institutions) {
        Path file = getFile(institutions);
        try {
            if (Files.deleteIfExists(file)) {
                log.debug(String.format("Deleted %s.", file));
            }
        } catch (IOException | RuntimeException e) {
            log.error(String.format("Could not delete %s.", file), e);
        }
    }

    /**
     * Shut the executor down and wait for pending saves.
     */
    @Override
    public void close() {
        // shutdown, not shutdownNow: delayed saves already scheduled still run.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(CLOSE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                log.warn(String.format("Pending contact saves did not finish within %s seconds.",
                        CLOSE_TIMEOUT_SECONDS));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.warn("Interrupted while waiting for pending contact saves.", e);
        }
    }

    // ---------------- private methods ----------------

    /**
     * Write a copy of the contacts, or delete the file when there are none.
     */
    private void save(Map<String, String> contacts, Path file, Log logger) {
        try {
            Map<String, String> snapshot = new TreeMap<>(contacts);
            if (snapshot.isEmpty()) {
                Files.deleteIfExists(file);
            } else {
                Files.createDirectories(file.getParent());
                mapper.writeValue(file.toFile(), snapshot);
            }
            logger.debug(String.format("Saved %s contacts to %s.", snapshot.size(), file));
        } catch (IOException | RuntimeException e) {
            logger.error(String.format("Could not save contacts to %s.", file), e);
        }
    }

    /**
     * The file for addressees or institutions of the module instance.
     */
    private Path getFile(boolean institutions) {
        return Paths.get(String.format(INSTANCE_DIR, moduleInstanceId), institutions ? INSTITUTIONS_FILE : ADDRESSEES_FILE);
    }
}
