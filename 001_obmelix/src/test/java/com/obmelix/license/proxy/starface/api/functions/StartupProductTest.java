/*
 * Checks that StartupProduct always answers with an encrypted response code, even when it cannot
 * read the request. One request is encrypted with the bean's key and a second with a different
 * AES-128 key. Each case calls the function through a fresh LicenseHost and decrypts the
 * encryptedResponse output with the bean's key.
 */
package com.obmelix.license.proxy.starface.api.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obmelix.license.client.api.component.JsonObjectMapperComponent;
import com.obmelix.license.commons.api.component.SymmetricEncryptionComponent;
import com.obmelix.license.commons.api.enums.AESKeyLength;
import com.obmelix.license.proxy.commons.api.enums.ResponseCode;
import com.obmelix.license.proxy.commons.api.model.Response;
import com.obmelix.license.proxy.commons.api.model.StartupRequest;
import com.obmelix.license.proxy.starface.bean.EncryptionComponentBean;
import com.obmelix.license.starface.module.api.functions.LicenseHost;

import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupProductTest {

    @TempDir
    Path resources;

    @Test
    void answersEncryptedResponseCodes() throws Exception {
        SymmetricEncryptionComponent sec = new SymmetricEncryptionComponent();
        JsonObjectMapperComponent json = new JsonObjectMapperComponent();
        SecretKey key = new EncryptionComponentBean().generateSecretKey();
        String request = json.writeValueAsString(
                new StartupRequest("TEST-" + UUID.randomUUID(), "1.0", "a,b", "HW-" + UUID.randomUUID()));
        String encrypted = Base64.getEncoder().encodeToString(sec.encrypt(key, request));
        String otherKey = Base64.getEncoder().encodeToString(
                sec.encrypt(sec.generateSecretKey(AESKeyLength.AES_128, "another key"), request));

        // Each row holds the request, offlineMode and the expected code. Online with no server
        // started gives SERVER_NOT_REACHABLE, offline with no stored license file gives
        // NO_SUCH_FILE, and the request under the foreign key gives BAD_FEELING.
        for (Object[] call : new Object[][] {{encrypted, "false", ResponseCode.SERVER_NOT_REACHABLE},
                {encrypted, "true", ResponseCode.NO_SUCH_FILE}, {otherKey, "false", ResponseCode.BAD_FEELING}}) {
            Map<String, Object> outputs = new LicenseHost(resources).call(StartupProduct.class.getName(),
                    Map.of("encryptedRequest", call[0], "offlineMode", call[1]));
            // The BAD_FEELING answer is also decrypted with the bean's key, so the response key
            // does not depend on the key the request was encrypted with.
            byte[] response = sec.decryptToBytes(key,
                    Base64.getDecoder().decode((String) outputs.get("encryptedResponse")));
            assertEquals(call[2], json.readValue(response, Response.class).getCode());
        }
    }
}
