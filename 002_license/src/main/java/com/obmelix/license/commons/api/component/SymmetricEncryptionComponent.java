/*
 * Makes the protected operations of SymmetricEncryptionBase public. Encryption uses
 * AES/ECB/PKCS5Padding with the key passed in; keys are derived with PBKDF2WithHmacSHA512 at 40000
 * iterations. The salt is the hex SHA-512 of a fixed prefix plus the start of the current UTC day
 * in epoch milliseconds. The same password therefore gives the same key all day and a different
 * key the next day.
 */
package com.obmelix.license.commons.api.component;

import com.obmelix.license.commons.a.SymmetricEncryptionBase;
import com.obmelix.license.commons.api.enums.AESKeyLength;
import com.obmelix.license.commons.api.exception.GenerateSecretKeyException;
import com.obmelix.license.commons.api.exception.NoSecretKeyException;
import com.obmelix.license.commons.api.exception.SymmetricDecryptionException;
import com.obmelix.license.commons.api.exception.SymmetricEncryptionException;

import javax.crypto.SecretKey;

/**
 * Creates a component for symmetric encryption. 
 * 
 */
public class SymmetricEncryptionComponent extends SymmetricEncryptionBase {

    @Override
    public byte[] encrypt(SecretKey secretKey, String plainText) throws NoSecretKeyException, SymmetricEncryptionException {
        return super.encrypt(secretKey, plainText);
    }

    @Override
    public byte[] encrypt(SecretKey secretKey, byte[] plainBytes) throws NoSecretKeyException, SymmetricEncryptionException {
        return super.encrypt(secretKey, plainBytes);
    }

    /**
     * A wrong key, such as one derived on another UTC day, usually fails the padding check and
     * surfaces as SymmetricDecryptionException.
     */
    @Override
    public String decryptToString(SecretKey secretKey, byte[] encryptedData) throws NoSecretKeyException, SymmetricDecryptionException {
        return super.decryptToString(secretKey, encryptedData);
    }

    @Override
    public byte[] decryptToBytes(SecretKey secretKey, byte[] encryptedBytes) throws NoSecretKeyException, SymmetricDecryptionException {
        return super.decryptToBytes(secretKey, encryptedBytes);
    }

    /**
     * With no password, the password is the hex SHA-512 of a day-based string, so two calls on the
     * same UTC day return equal keys.
     */
    @Override
    public SecretKey generateSecretKey(AESKeyLength keyLength) throws GenerateSecretKeyException {
        return super.generateSecretKey(keyLength);
    }

    /**
     * A null password is replaced by an empty char array rather than being rejected.
     */
    @Override
    public SecretKey generateSecretKey(AESKeyLength keyLength, String pw) throws GenerateSecretKeyException {
        return super.generateSecretKey(keyLength, pw);
    }

    @Override
    public SecretKey generateSecretKey(AESKeyLength keyLength, char[] pw) throws GenerateSecretKeyException {
        return super.generateSecretKey(keyLength, pw);
    }

}
