/*
 * Performs one encrypted request to the license server: a fresh AES-128 key encrypts a JSON
 * request, the bytes go to LicenseHttpClient.post, and the reply is decrypted with that same key
 * and parsed. The response's license field is Base64-decoded and returned without further
 * processing, so LicenseLoader receives license bytes that are still encrypted, which it then
 * decrypts and stores. Besides the mapper and encryption component given at construction, no state
 * is kept between calls.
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
import com.obmelix.license.commons.api.dto.LicenseRequestV3;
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

    private final SymmetricEncryptionComponent encryptionComponent;

    public ProtocolComponent(JsonObjectMapperComponent jsonMapper,
                             SymmetricEncryptionComponent encryptionComponent) {
        this.jsonMapper = jsonMapper;
        this.encryptionComponent = encryptionComponent;
    }

    /**
     * Sends a license request to the license server and returns the decoded license file.
     */
    public final byte[] requestLicense(String userAgent, String webserviceUrl, String productNumber,
        String customerIdentifier, String hardwareId)
        throws LicenseServerConnectionException, LicenseServerResponseException,
            LicenseRequestException, LicenseResponseException, NoSecretKeyException,
            GenerateSecretKeyException, BadFeelingException {

        // A new key is made for each call, before the argument checks, so key generation errors
        // surface even when the url or user agent is missing.
        SecretKey secretKey = encryptionComponent.generateSecretKey(AESKeyLength.AES_128);
        // A null or empty url or user agent is rejected before any request is built.
        if ((webserviceUrl == null) || webserviceUrl.isEmpty()) {
            throw new BadFeelingException("You need to set the license url to request a license");
        }
        if ((userAgent == null) || userAgent.isEmpty()) {
            throw new BadFeelingException("You need to set the user agent to request a license");
        }

        // create request
        LicenseRequestV3 requestBean = new LicenseRequestV3();
        requestBean.setProductNumber(productNumber);
        requestBean.setCustomerIdentifier(customerIdentifier);
        requestBean.setPublicKey("");
        requestBean.setHardwareId(hardwareId);

        // request JSON and encrypt JSON string
        byte[] encrypted;
        try {
            String requestJson = jsonMapper.writeValueAsString(requestBean);
            // Serialization errors and encryption errors both become LicenseRequestException, told
            // apart only by their messages.
            encrypted = encryptionComponent.encrypt(secretKey, requestJson);
        } catch (JsonProcessingException ex) {
            throw new LicenseRequestException("Could not serialize request to json", ex);
        } catch (SymmetricEncryptionException ex) {
            throw new LicenseRequestException("Could not encrypt request json", ex);
        }

        // send request and load response
        byte[] encryptedResponse = LicenseHttpClient.post(userAgent, webserviceUrl, encrypted);

        // decrypt and deserialize JSON response
        byte[] responseJson;
        LicenseResponse responseBean;
        try {
            // Decryption failure and JSON parse failure both become LicenseResponseException, with
            // distinct messages.
            responseJson = encryptionComponent.decryptToBytes(secretKey, encryptedResponse);
            responseBean = jsonMapper.readValue(responseJson, LicenseResponse.class);
        } catch (SymmetricDecryptionException ex) {
            throw new LicenseResponseException("Could not decrypt response json", ex);
        } catch (IOException ex) {
            throw new LicenseResponseException("Could not deserialize response to object", ex);
        }

        // decode license file
        byte[] signedLicenseBytes = Base64.getDecoder().decode(responseBean.getLicense());

        return signedLicenseBytes;
    }

}
