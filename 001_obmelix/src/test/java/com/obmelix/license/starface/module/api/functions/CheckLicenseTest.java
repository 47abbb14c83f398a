/*
 * Runs CheckLicense through LicenseHost for a random product number and checks how it fails
 * without a valid license. Each case throws ExitException, leaves the instance disabled and sends
 * an admin mail whose subject is read from the log. The cases are online with no server, offline
 * with no license file, and offline with an uploaded file that is not a license.
 */
package com.obmelix.license.starface.module.api.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vertico.starface.module.core.runtime.ExitException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckLicenseTest {

    private static final String FUNCTION = CheckLicense.class.getName();

    @TempDir
    Path resources;

    private final String productNo = "TEST-" + UUID.randomUUID();

    /**
     * Starts from defaults for product number, version, features and users, then reads more two
     * entries at a time as name and value, overriding or adding. An odd count makes the last read
     * run past the end of the array.
     */
    private Map<String, Object> inputs(Object... more) {
        Map<String, Object> inputs = new HashMap<>(Map.of("productNo", productNo, "productVersion", "1.0",
                "productFeatures", "a, b", "users", "3"));
        for (int i = 0; i < more.length; i += 2) {
            inputs.put((String) more[i], more[i + 1]);
        }
        return inputs;
    }

    @Test
    void onlineWithoutServerMailsAndDeactivates() throws Exception {
        LicenseHost host = new LicenseHost(resources);
        assertThrows(ExitException.class, () -> host.call(FUNCTION, inputs()));
        assertTrue(host.instance.getDisabled());
        assertTrue(host.logs("to admin@localhost from pbx@localhost, 0 attachment(s), subject "
                + "'Security: Ihr Modul Security konnte keine Verbindung zum Lizenzsystem aufbauen'"));
    }

    @Test
    void offlineWithoutFileLogsHardwareIdMailsAndDeactivates() throws Exception {
        LicenseHost host = new LicenseHost(resources);
        assertThrows(ExitException.class, () -> host.call(FUNCTION, inputs("offlineMode", "true")));
        assertTrue(host.instance.getDisabled());
        // Offline without a file, the hardware id needed to obtain a license is logged as 64
        // lowercase hex digits.
        assertTrue(host.logged.toString().matches("(?s).*obtain a license file: [0-9a-f]{64}\n.*"));
        assertTrue(host.logs("subject 'Security: Lizenzdatei konnte nicht gefunden werden'"));
    }

    @Test
    void licenseFileFromGuiIsStoredClearedAndFails() throws Exception {
        LicenseHost host = new LicenseHost(resources);
        byte[] notALicense = "not a license file, but long enough to be decrypted".getBytes();
        Files.write(resources.resolve("upload.lic"), notALicense);
        // The upload is expected under /var/tmp, named by the 40-digit SHA-1 hex of the product
        // number. The test computes the same path so it can compare the contents and delete the
        // file.
        Path stored = Path.of("/var/tmp",
                HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(productNo.getBytes())));
        try {
            assertThrows(ExitException.class,
                    () -> host.call(FUNCTION, inputs("offlineMode", "true", "licenseFileFromGui", "upload.lic")));
            // The stored copy must match the upload byte for byte, while the upload itself is
            // removed and the GUI input cleared.
            assertArrayEquals(notALicense, Files.readAllBytes(stored));
            assertFalse(Files.exists(resources.resolve("upload.lic")));
            assertEquals("", host.instance.getInputValue("GUI_LIZENZDATEI"));
            assertTrue(host.instance.getDisabled());
            assertTrue(host.logs("subject 'Security: Ihr Modul Security konnte keine Lizensierungsanfrage stellen'"));
        } finally {
            // The stored file lies outside the temporary directory, so it is removed here even
            // when an assertion fails.
            Files.deleteIfExists(stored);
        }
    }
}
