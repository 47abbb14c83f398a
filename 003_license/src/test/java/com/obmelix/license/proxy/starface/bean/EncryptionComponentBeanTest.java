/*
 * Round-trips startup, shutdown and refresh requests and a response through
 * EncryptionComponentBean. The encrypted side is built by hand with SymmetricEncryptionComponent,
 * JSON and Base64. Reading a shutdown payload as a refresh request with a foreign key must raise
 * BadFeelingException, and an encrypted response must decode to the same field values.
 */
package com.obmelix.license.proxy.starface.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obmelix.license.client.api.component.JsonObjectMapperComponent;
import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.commons.api.component.SymmetricEncryptionComponent;
import com.obmelix.license.commons.api.enums.AESKeyLength;
import com.obmelix.license.proxy.commons.api.enums.ResponseCode;
import com.obmelix.license.proxy.commons.api.model.Response;
import com.obmelix.license.proxy.commons.api.model.ShutdownRequest;
import com.obmelix.license.proxy.commons.api.model.StartupRequest;

import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

class EncryptionComponentBeanTest {

    @Test
    void roundTrip() throws Exception {
        EncryptionComponentBean bean = new EncryptionComponentBean();
        SymmetricEncryptionComponent sec = new SymmetricEncryptionComponent();
        JsonObjectMapperComponent json = new JsonObjectMapperComponent();
        SecretKey key = bean.generateSecretKey();

        String startup = Base64.getEncoder().encodeToString(
                sec.encrypt(key, json.writeValueAsString(new StartupRequest("P-1", "1.2", "a,b", "HW"))));
        // The request is decrypted with the result of a second generateSecretKey call, so the test
        // relies on the bean returning the same key each time.
        StartupRequest request = bean.decryptStartupRequest(bean.generateSecretKey(), startup);
        // Comparing lists checks all four request fields in their order at once.
        assertEquals(List.of("P-1", "1.2", "a,b", "HW"), List.of(request.getProductNo(), request.getProductVersion(),
                request.getProductFeatures(), request.getHardwareId()));
        String shutdown = Base64.getEncoder().encodeToString(
                sec.encrypt(key, json.writeValueAsString(new ShutdownRequest("P-1", "HW"))));
        assertEquals("HW", bean.decryptShutdownRequest(key, shutdown).getHardwareId());
        // The key is a different AES-128 key, so decryption fails with BadFeelingException.
        assertThrows(BadFeelingException.class,
                () -> bean.decryptRefreshRequest(sec.generateSecretKey(AESKeyLength.AES_128, "other"), shutdown));

        // encryptResponse returns Base64 text, so the test decodes it, decrypts it with the same
        // key and reads it back as a Response.
        String encrypted = bean.encryptResponse(key, new Response(ResponseCode.MAX_USERS_EXCEEDED,
                LocalDate.of(2030, 1, 31), "1.0", "8.0", 6, 5, List.of("a")));
        Response response = json.readValue(sec.decryptToBytes(key, Base64.getDecoder().decode(encrypted)),
                Response.class);
        assertEquals(List.of(ResponseCode.MAX_USERS_EXCEEDED, LocalDate.of(2030, 1, 31), "1.0", "8.0", 6, 5,
                List.of("a")), List.of(response.getCode(), response.getValidUntil(), response.getLicensedVersion(),
                response.getStarfaceVersion(), response.getRequestedUsers(), response.getLicensedUsers(),
                response.getLicensedFeatures()));
    }
}
