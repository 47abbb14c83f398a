/*
 * Turns Response objects into encrypted text, and turns encrypted text back into StartupRequest,
 * RefreshRequest or ShutdownRequest objects. Outgoing data goes from object to JSON, then through
 * symmetric encryption, then to Base64. Incoming data takes the reverse path through one generic
 * decrypt helper. Both directions must use the same SecretKey, which generateSecretKey can create
 * as a 128-bit AES key. Key, cipher and JSON failures surface as BadFeelingException.
 */
package com.obmelix.license.proxy.starface.bean;

import com.obmelix.license.client.api.component.JsonObjectMapperComponent;
import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.commons.api.component.SymmetricEncryptionComponent;
import com.obmelix.license.commons.api.enums.AESKeyLength;
import com.obmelix.license.commons.api.exception.GenerateSecretKeyException;
import com.obmelix.license.commons.api.exception.NoSecretKeyException;
import com.obmelix.license.commons.api.exception.SymmetricDecryptionException;
import com.obmelix.license.commons.api.exception.SymmetricEncryptionException;
import com.obmelix.license.proxy.commons.api.model.RefreshRequest;
import com.obmelix.license.proxy.commons.api.model.Response;
import com.obmelix.license.proxy.commons.api.model.ShutdownRequest;
import com.obmelix.license.proxy.commons.api.model.StartupRequest;

import java.io.IOException;
import java.util.Base64;

import javax.crypto.SecretKey;

public class EncryptionComponentBean {

    private final SymmetricEncryptionComponent sec = new SymmetricEncryptionComponent();
    private JsonObjectMapperComponent jsonMapper = new JsonObjectMapperComponent();

    /**
     * The Response is written as JSON, that string is encrypted with key, and the resulting bytes
     * are Base64-encoded so they can travel as text.
     */
    public String encryptResponse(SecretKey key, Response response) throws BadFeelingException {
        try {
            // Calculate response json
            String responseJson = jsonMapper.writeValueAsString(response);
            // Encrypt response
            byte[] encryptedBytes = sec.encrypt(key, responseJson);
            // Return base64
            return Base64.getEncoder().encodeToString(encryptedBytes);
        } catch (NoSecretKeyException | SymmetricEncryptionException | IOException e) {
            // A missing key, a cipher error and a JSON write error all end up as this one
            // exception type.
            throw new BadFeelingException("Could not encrypt request");
        }
    }

    public StartupRequest decryptStartupRequest(SecretKey key, String encryptedRequest) throws BadFeelingException {
        return decrypt(key, encryptedRequest, StartupRequest.class);
    }

    public RefreshRequest decryptRefreshRequest(SecretKey key, String encryptedRequest) throws BadFeelingException {
        return decrypt(key, encryptedRequest, RefreshRequest.class);
    }

    public ShutdownRequest decryptShutdownRequest(SecretKey key, String encryptedRequest) throws BadFeelingException {
        return decrypt(key, encryptedRequest, ShutdownRequest.class);
    }

    /**
     * type picks the class the decrypted JSON is read into. encryptedRequest must be Base64 of
     * bytes that were encrypted with the same key.
     */
    private <T> T decrypt(SecretKey key, String encryptedRequest, Class<T> type) throws BadFeelingException {
        try {
            // Decrypt request
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedRequest);
            // Decrypts to raw bytes rather than a String, so the mapper reads the JSON straight
            // from those bytes.
            byte[] decryptedBytes = sec.decryptToBytes(key, encryptedBytes);
            // Read bytes as object
            return jsonMapper.readValue(decryptedBytes, type);
        } catch (NoSecretKeyException | SymmetricDecryptionException | IOException e) {
            throw new BadFeelingException("Could not decrypt request");
        }
    }

    public SecretKey generateSecretKey() throws GenerateSecretKeyException {
        // The key length is fixed at AES-128 here.
        return sec.generateSecretKey(AESKeyLength.AES_128);
    }
}
