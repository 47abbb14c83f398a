/*
 * Checks the STARFACE version bounds in ModuleValidationComponent. The license maps module
 * versions to maximum and minimum STARFACE versions. With productVersion 2.0, only the 2.0 entries
 * may count, since the 1.0 entry (maximum 7.0) and the 3.0 entry (minimum 9.0) would each reject
 * 8.0.1.
 */
package com.obmelix.license.starface.module.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obmelix.license.starface.module.api.exception.ModuleVersionTooNewException;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooOldException;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ModuleValidationComponentTest {

    @Test
    void starfaceVersionBounds() throws Exception {
        ModuleValidationComponent validation = new ModuleValidationComponent();
        Map<String, Object> values = new HashMap<>(Map.of("productNo", "P-1", "maxProductVersion", "2.0",
                "cloudReady", false, "cloudReadyFeatures", List.of(), "validUntil", LocalDate.now(),
                "maxAllowedUsers", 1, "productFeatures", List.of()));
        values.put("productVersion", "2.0");
        values.put("starfaceVersion", "8.0.1");
        Map<String, Object> license = new HashMap<>(Map.of("productNo", "P-1", "licenseCreated",
                "2024-01-01T00:00:00Z", "licenseSupplied", "2024-01-01T00:00:00Z",
                "maxStarfaceVersions", Map.of("2.0", "8.0.1", "1.0", "7.0"),
                "minStarfaceVersions", Map.of("2.0", "8.0.1", "3.0", "9.0")));
        // 8.0.1 equals both bounds for 2.0 and passes.
        validation.validateLicense(values, license, List.of());

        values.put("starfaceVersion", "8.0.2");
        // 8.0.2 is above the maximum and is reported as the module being too old, carrying the
        // STARFACE version. Skipping starfaceVersion lets it pass.
        ModuleVersionTooOldException old = assertThrows(ModuleVersionTooOldException.class,
                () -> validation.validateLicense(values, license, List.of()));
        assertEquals("8.0.2", old.getStarfaceVersion());
        validation.validateLicense(values, license, List.of("starfaceVersion"));

        values.put("starfaceVersion", "8.0.0");
        // 8.0.0 is below the minimum and is reported as the module being too new, carrying the
        // module version.
        ModuleVersionTooNewException tooNew = assertThrows(ModuleVersionTooNewException.class,
                () -> validation.validateLicense(values, license, List.of()));
        assertEquals("2.0", tooNew.getModuleVersion());

        values.remove("starfaceVersion");
        // Skipping the check still fails when starfaceVersion is missing.
        assertThrows(RuntimeException.class, () -> validation.validateLicense(values, license, List.of("starfaceVersion")));
    }
}
