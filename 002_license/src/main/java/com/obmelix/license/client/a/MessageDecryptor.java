/*
 * Decrypts a license blob whose first 32 bytes are a salt. The salt bytes, read as a string and
 * followed by the shared secret, are given to the encryption component to derive an AES-256 key,
 * which decrypts the remaining bytes. Every failure, including runtime errors such as a null
 * input, surfaces as DecryptionException.
 */
package com.obmelix.license.client.a;

import com.obmelix.license.client.api.exception.DecryptionException;
import com.obmelix.license.commons.api.component.SymmetricEncryptionComponent;
import com.obmelix.license.commons.api.enums.AESKeyLength;
import com.obmelix.license.commons.api.exception.GenerateSecretKeyException;
import com.obmelix.license.commons.api.exception.NoSecretKeyException;
import com.obmelix.license.commons.api.exception.SymmetricDecryptionException;

import javax.crypto.SecretKey;

final class MessageDecryptor {
    private final SymmetricEncryptionComponent encryption;

    public MessageDecryptor(SymmetricEncryptionComponent encryption) {
        this.encryption = encryption;
    }

    public final byte[] decrypt(byte[] cipher, String secret) throws DecryptionException {
        try {
            // At least one byte must follow the 32-byte prefix, so a 32-byte input is rejected as
            // well as shorter ones.
            if (cipher.length - 32 <= 0) {
                throw new DecryptionException(String.format("Message is too short. Message length is %s bytes.", cipher.length));
            }

            // The first 32 bytes are combined with the secret to derive the key; the rest is the ciphertext.
            byte[] salt = new byte[32];
            byte[] encrypted = new byte[cipher.length - 32];
            System.arraycopy(cipher, 0, salt, 0,32);
            System.arraycopy(cipher, 32, encrypted, 0, encrypted.length);
            // The salt is decoded with the platform default charset, so the derived key depends on
            // that charset as well as on the secret.
            String key = new String(salt) + secret;
            SecretKey secretKey = encryption.generateSecretKey(AESKeyLength.AES_256, key);
            return encryption.decryptToBytes(secretKey, encrypted);
        } catch (SymmetricDecryptionException | NoSecretKeyException | RuntimeException | GenerateSecretKeyException e) {
            throw new DecryptionException("Could not decrypt message.", e);
        }
    }
}
