/*
 * Tests the refresh and shutdown proxy functions through LicenseHost. Each request is turned into
 * JSON, encrypted with the key from EncryptionComponentBean and Base64 encoded under the input
 * name encryptedRequest. One test registers a hardware id, backdates its last-seen time, then
 * refreshes and shuts it down, checking the stored time and the log. The other gives both
 * functions a payload that cannot be decrypted and checks the error line.
 */
package com.obmelix.license.proxy.starface.api.functions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmelix.license.client.api.component.JsonObjectMapperComponent;
import com.obmelix.license.commons.api.component.SymmetricEncryptionComponent;
import com.obmelix.license.proxy.commons.api.model.RefreshRequest;
import com.obmelix.license.proxy.commons.api.model.ShutdownRequest;
import com.obmelix.license.proxy.starface.bean.EncryptionComponentBean;
import com.obmelix.license.proxy.starface.bean.ModulePersistenceComponentBean;
import com.obmelix.license.proxy.starface.bean.UserCountComponentBean;
import com.obmelix.license.starface.module.api.functions.LicenseHost;

import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefreshShutdownProductTest {

    @TempDir
    Path resources;

    /**
     * Builds the encryptedRequest value in the same way for every request: JSON first, then
     * encryption with the bean's generated key, then Base64.
     */
    private String encrypt(Object request) throws Exception {
        SymmetricEncryptionComponent sec = new SymmetricEncryptionComponent();
        return Base64.getEncoder().encodeToString(sec.encrypt(new EncryptionComponentBean().generateSecretKey(),
                new JsonObjectMapperComponent().writeValueAsString(request)));
    }

    @Test
    void refreshAndShutdownRunningInstance() throws Exception {
        String productNo = "TEST-" + UUID.randomUUID();
        LicenseHost host = new LicenseHost(resources);
        new UserCountComponentBean(host).addUser(productNo, "hw-a", 1);

        @SuppressWarnings("unchecked")
        Map<String, ZonedDateTime> seen = ((Map<String, Map<String, ZonedDateTime>>)
                new ModulePersistenceComponentBean(host).getVariableValue("license.proxy.data")).get(productNo);
        // Moves the entry ten minutes back, so the later check for a time within the last minute
        // can only pass if the refresh wrote a new time.
        seen.put("hw-a", ZonedDateTime.now().minusMinutes(10));

        // The request sends HW-A while the entry is stored under hw-a, so the test expects
        // hardware ids to match regardless of case.
        host.call(RefreshProduct.class.getName(), Map.of("encryptedRequest", encrypt(new RefreshRequest(productNo, "HW-A"))));
        assertTrue(seen.get("hw-a").isAfter(ZonedDateTime.now().minusMinutes(1)));
        host.call(ShutdownProduct.class.getName(), Map.of("encryptedRequest", encrypt(new ShutdownRequest(productNo, "HW-A"))));
        // The shutdown must log the removal of the single registered id, the count going from 1 to
        // 0.
        assertTrue(host.logged.toString().contains(productNo + " changed. hw-a shutted down. 1 -> 0"));
        assertFalse(host.logged.toString().contains("ERROR"));
    }

    @Test
    void brokenRequestsAreLogged() throws Exception {
        // A new host for each function keeps the two logs apart, so each assertion sees only its
        // own function's error.
        for (Class<?> function : new Class<?>[] {RefreshProduct.class, ShutdownProduct.class}) {
            LicenseHost host = new LicenseHost(resources);
            // The value is Base64 but not a request encrypted with the expected key, so decryption
            // fails and is logged, not thrown.
            host.call(function.getName(), Map.of("encryptedRequest", "QUJDRA=="));
            assertTrue(host.logged.toString().contains(
                    "[ERROR] com.obmelix.license.client.api.exception.BadFeelingException: Could not decrypt request"));
        }
    }
}
