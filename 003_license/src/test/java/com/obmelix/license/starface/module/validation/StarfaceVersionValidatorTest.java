/*
 * Tests StarfaceVersionValidator against a license that maps module versions to a minimum and a
 * maximum Starface version, both 7.5 for module 2.0. Starface 7.5 passes. 7.10 counts as newer
 * than 7.5 and is rejected as ModuleVersionTooOld, so versions are compared part by part rather
 * than as text. 7.4 is rejected as ModuleVersionTooNew. The test also covers skipping a check, a
 * mismatched product number and a missing module version.
 */
package com.obmelix.license.starface.module.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obmelix.license.client.api.exception.LicenseServerResponseException;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooNewException;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooOldException;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StarfaceVersionValidatorTest {

    @Test
    void starfaceVersionBounds() throws Exception {
        StarfaceVersionValidator validator = new StarfaceVersionValidator();
        // Copied into a HashMap because the test puts and removes entries later, which Map.of does
        // not allow.
        Map<String, Object> values = new HashMap<>(Map.of("productNo", "P-1", "maxProductVersion", "2.0",
                "cloudReady", false, "cloudReadyFeatures", List.of(), "validUntil", LocalDate.now(),
                "maxAllowedUsers", 1, "productFeatures", List.of()));
        values.put("productVersion", "2.0");
        values.put("starfaceVersion", "7.5");
        Map<String, Object> license = new HashMap<>(Map.of("productNo", "P-1", "licenseCreated",
                "2024-01-01T00:00:00Z", "licenseSupplied", "2024-01-01T00:00:00Z",
                "maxStarfaceVersions", Map.of("2.0", "7.5", "1.0", "6.0"),
                "minStarfaceVersions", Map.of("2.0", "7.5", "3.0", "9.0")));
        validator.validateLicense(values, license, List.of());

        // Part by part, 7.10 is newer than 7.5 (10 > 5), but as text "7.10" sorts before "7.5".
        values.put("starfaceVersion", "7.10");
        ModuleVersionTooOldException old = assertThrows(ModuleVersionTooOldException.class,
                () -> validator.validateLicense(values, license, List.of()));
        assertEquals("7.10", old.getStarfaceVersion());
        // Naming "starfaceVersion" in the third argument skips that check, so the same values now
        // pass.
        validator.validateLicense(values, license, List.of("starfaceVersion"));

        values.put("starfaceVersion", "7.4");
        ModuleVersionTooNewException tooNew = assertThrows(ModuleVersionTooNewException.class,
                () -> validator.validateLicense(values, license, List.of()));
        // 7.4 is below the minimum of 7.5 for module 2.0, and the exception reports module version
        // 2.0.
        assertEquals("2.0", tooNew.getModuleVersion());

        // A license for another product number is rejected as a server response error.
        license.put("productNo", "P-2");
        assertThrows(LicenseServerResponseException.class, () -> validator.validateLicense(values, license, List.of()));
        license.put("productNo", "P-1");
        values.remove("productVersion");
        // Even with the Starface check skipped, a missing productVersion still fails.
        assertThrows(RuntimeException.class, () -> validator.validateLicense(values, license, List.of("starfaceVersion")));
    }
}
