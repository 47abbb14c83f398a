/*
 * Drives ValidationComponent.validateLicense with values describing the product and a license map
 * as the server would send it. Each test changes one entry at a time and checks which exception
 * follows. JUnit creates a new test object per method, so each test starts from the maps as
 * declared.
 */
package com.obmelix.license.client.api.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obmelix.license.client.api.exception.FeatureNotCloudReadyException;
import com.obmelix.license.client.api.exception.FeatureNotLicensedException;
import com.obmelix.license.client.api.exception.LicenseExpiredException;
import com.obmelix.license.client.api.exception.LicenseServerResponseException;
import com.obmelix.license.client.api.exception.MaxAllowedUsersException;
import com.obmelix.license.client.api.exception.ProductNotCloudReadyException;
import com.obmelix.license.client.api.exception.VersionNotLicensedException;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ValidationComponentTest {

    private final ValidationComponent validation = new ValidationComponent();

    private final Map<String, Object> values = new HashMap<>(Map.of("productNo", "P-1", "maxProductVersion", "1.10",
            "cloudReady", false, "cloudReadyFeatures", List.of("a"), "validUntil", LocalDate.now(),
            "maxAllowedUsers", 5, "productFeatures", List.of("a", "b")));

    private final Map<String, Object> license = new HashMap<>(Map.of("productNo", "P-1",
            "productFeatures", List.of("a", "b"), "licenseCreated", "2024-01-01T00:00:00Z",
            "licenseSupplied", "2024-01-01T00:00:00Z"));

    /**
     * Each argument names a check to skip; with none, nothing is skipped.
     */
    private void validate(String... disabled) throws Exception {
        validation.validateLicense(values, license, List.of(disabled));
    }

    @Test
    void productVersionAndTimestamps() throws Exception {
        validate();
        // 1.9.9 is below 1.10 only when the parts are compared as numbers (10 against 9). As plain
        // strings, 1.10 would sort first, so this exception shows the comparison is numeric.
        license.put("maxProductVersion", "1.9.9");
        assertEquals("1.9.9", assertThrows(VersionNotLicensedException.class, this::validate).getLicensedVersion());
        license.put("maxProductVersion", "1.10");
        validate();
        license.put("productNo", "P-2");
        assertThrows(LicenseServerResponseException.class, this::validate);
        license.put("productNo", "P-1");
        // A date without time and zone is rejected as a malformed reply, and so is a missing
        // licenseCreated afterwards.
        license.put("licenseSupplied", "2024-01-01");
        assertThrows(LicenseServerResponseException.class, this::validate);
        license.put("licenseSupplied", "2024-01-01T00:00:00Z");
        license.remove("licenseCreated");
        assertThrows(LicenseServerResponseException.class, this::validate);
        values.remove("validUntil");
        // With validUntil missing from the product values, the test accepts any runtime exception.
        assertThrows(RuntimeException.class, this::validate);
    }

    @Test
    void cloudReadiness() throws Exception {
        values.put("cloudReady", true);
        // A cloud-ready product needs a cloudReady entry in the license; without one, the reply
        // counts as malformed.
        assertThrows(LicenseServerResponseException.class, this::validate);
        license.put("cloudReady", false);
        assertThrows(ProductNotCloudReadyException.class, this::validate);
        validate("cloudReady");
        license.put("cloudReady", true);
        // The product needs feature a to be cloud ready, but the license lists only b, so the
        // exception names a.
        license.put("cloudReadyFeatures", List.of("b"));
        assertEquals("a", assertThrows(FeatureNotCloudReadyException.class, this::validate).getFeature());
        license.put("cloudReadyFeatures", List.of("a"));
        validate();
    }

    @Test
    void expiryUsersAndFeatures() throws Exception {
        license.put("validUntil", LocalDate.now().minusDays(1).toString());
        assertEquals(LocalDate.now().minusDays(1),
                assertThrows(LicenseExpiredException.class, this::validate).getExpiryDate());
        // With a delay of 1, the license that ran out yesterday is accepted.
        license.put("validUntilDelay", 1);
        validate();

        license.put("maxAllowedUsers", 4);
        assertEquals(4, assertThrows(MaxAllowedUsersException.class, this::validate).getLicensedUsers());
        validate("maxAllowedUsers");
        // A licensed limit of 0 passes against 5 users, and so does an equal limit of 5.
        license.put("maxAllowedUsers", 0);
        validate();
        license.put("maxAllowedUsers", 5);
        validate();

        license.put("productFeatures", List.of("a", "c"));
        assertEquals("b", assertThrows(FeatureNotLicensedException.class, this::validate).getFeature());
        license.remove("productFeatures");
        assertThrows(LicenseServerResponseException.class, this::validate);
        // Once no features are required, the license's missing feature list no longer fails
        // validation.
        values.put("productFeatures", List.of());
        validate();
    }
}
