/*
 * Builds one license request, encrypts it with a fresh AES-128 key, posts it through
 * LicenseHttpClient and decrypts the reply with the same key. It returns the Base64-decoded
 * license bytes from the response, which LicenseManager then decrypts and stores. The key lives
 * only in a local variable for the length of one call.
 */
package com.obmelix.license.client.a;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obmelix.license.client.api.component.JsonObjectMapperComponent;
import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.client.api.exception.LicenseRequestException;
import com.obmelix.license.client.api.exception.LicenseResponseException;
import com.obmelix.license.client.api.exception.LicenseServerConnectionException;
import com.obmelix.license.client.api.exception.LicenseServerResponseException;
import com.obmelix.license.commons.api.component.SymmetricEncryptionComponent;
import com.obmelix.license.commons.api.dto.LicenseRequestV4;
import com.obmelix.license.commons.api.dto.LicenseResponse;
import com.obmelix.license.commons.api.enums.AESKeyLength;
import com.obmelix.license.commons.api.exception.GenerateSecretKeyException;
import com.obmelix.license.commons.api.exception.NoSecretKeyException;
import com.obmelix.license.commons.api.exception.SymmetricDecryptionException;
import com.obmelix.license.commons.api.exception.SymmetricEncryptionException;

import java.io.IOException;
import java.util.Base64;

import javax.crypto.SecretKey;

final class ProtocolComponent {
    private final JsonObjectMapperComponent jsonMapper;
    private final SymmetricEncryptionComponent encryption;

    public ProtocolComponent(JsonObjectMapperComponent jsonMapper, SymmetricEncryptionComponent encryption) {
        this.jsonMapper = jsonMapper;
        this.encryption = encryption;
    }

    public final byte[] requestLicense(final String userAgent,
                                       final String licenseUrl,
                                       final String productNo,
                                       final String customerIdentifier,
                                       final String customerName,
                                       final String hardwareId) throws LicenseServerConnectionException, LicenseServerResponseException, LicenseRequestException, LicenseResponseException, NoSecretKeyException, GenerateSecretKeyException, BadFeelingException {
        // The key is generated before the argument checks, and one key serves both encrypting the
        // request and decrypting the response.
        SecretKey secretKey = encryption.generateSecretKey(AESKeyLength.AES_128);
        // The URL is checked before the user agent, and a null or empty value for either throws
        // BadFeelingException before any network call.
        if (licenseUrl == null || licenseUrl.isEmpty()) {
            throw new BadFeelingException("You need to set the license url to request a license");
        }
        else if (userAgent == null || userAgent.isEmpty()) {
            throw new BadFeelingException("You need to set the user agent to request a license");
        }
        else {
            final LicenseRequestV4 request = new LicenseRequestV4();
            request.setProductNumber(productNo);
            request.setCustomerIdentifier(customerIdentifier);
            // The public key field is always sent as an empty string.
            request.setPublicKey("");
            // Receives whatever the caller passes; LicenseManager supplies its decryption password
            // here.
            request.setHardwareId(hardwareId);
            request.setLicensee(customerName);

            final byte[] encryptedRequest;
            try {
                final String requestJson = jsonMapper.writeValueAsString(request);
                // The whole JSON text is encrypted as one message. Serialization and encryption
                // failures both become LicenseRequestException, distinguished by message.
                encryptedRequest = encryption.encrypt(secretKey, requestJson);
            } catch (JsonProcessingException e) {
                throw new LicenseRequestException("Could not serialize request to json", e);
            } catch (SymmetricEncryptionException e) {
                throw new LicenseRequestException("Could not encrypt request json", e);
            }

            // post is static, so this instance holds no state between calls.
            final LicenseHttpClient httpClient = new LicenseHttpClient();
            // Status and connection exceptions from post propagate unchanged.
            final byte[] encryptedResponse = httpClient.post(userAgent, licenseUrl, encryptedRequest);

            try {
                final byte[] decryptedResponse = encryption.decryptToBytes(secretKey, encryptedResponse);
                final LicenseResponse response = jsonMapper.readValue(decryptedResponse, LicenseResponse.class);
                // The license field holds Base64 text. Invalid Base64 makes the decoder throw
                // IllegalArgumentException, which neither catch below handles.
                return Base64.getDecoder().decode(response.getLicense());
            } catch (SymmetricDecryptionException e) {
                throw new LicenseResponseException("Could not decrypt response json", e);
            } catch (IOException e) {
                throw new LicenseResponseException("Could not deserialize response to object", e);
            }
        }
    }
}
