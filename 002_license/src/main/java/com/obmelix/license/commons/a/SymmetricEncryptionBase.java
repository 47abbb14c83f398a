package com.obmelix.license.commons.a;

import com.obmelix.license.commons.api.enums.AESKeyLength;
import com.obmelix.license.commons.api.exception.GenerateSecretKeyException;
import com.obmelix.license.commons.api.exception.NoSecretKeyException;
import com.obmelix.license.commons.api.exception.SymmetricDecryptionException;
import com.obmelix.license.commons.api.exception.SymmetricEncryptionException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.util.encoders.Hex;

/**
 * Provides methods for symmetric encryption.
 * 
 */
public abstract class SymmetricEncryptionBase {

    private static final String AES = "AES";
    private static final String ENCODING = "UTF-8";
    private static final String KEYTYPE = "PBKDF2WithHmacSHA512";
    private static final String CIPHERTYPE = "AES/ECB/PKCS5Padding";
    private static final int ITERATION_COUNT = 40000;

    // Encryption related methods

    /**
     * Symmetrically encrypts the given text using the given secret key.
     * 
     * @param secretKey
     *            The secret key used for encryption.
     * @param plainText
     *            The text to be encrypted.
     * @return The encrypted text.
     * @throws NoSecretKeyException
     *             If a {@code null} value is passed as secret key.
     * @throws SymmetricEncryptionException
     *             If the text cannot be encrypted.
     */
    protected byte[] encrypt(final SecretKey secretKey, final String plainText) throws NoSecretKeyException, SymmetricEncryptionException {
        byte[] encryptedData = null;

        try {
            encryptedData = _encrypt(secretKey, plainText.getBytes(ENCODING));
        } catch (UnsupportedEncodingException e) {
            throw new SymmetricEncryptionException(String.format("Unsupported string encoding %s.", ENCODING), e);
        }

        return encryptedData;
    }

    /**
     * Symmetrically encrypts the given bytes using the AES algorithm and the given secret key.
     * 
     * @param secretKey
     *            The secret key used for encryption.
     * @param plainBytes
     *            The bytes to be encrypted.
     * @return The encrypted bytes.
     * @throws NoSecretKeyException
     *             If a {@code null} value is passed as secret key.
     * @throws SymmetricEncryptionException
     *             If the bytes cannot be encrypted.
     */
    protected byte[] encrypt(final SecretKey secretKey, final byte[] plainBytes) throws NoSecretKeyException, SymmetricEncryptionException {
        return _encrypt(secretKey, plainBytes);
    }

    private byte[] _encrypt(final SecretKey secretKey, final byte[] plainBytes) throws NoSecretKeyException, SymmetricEncryptionException {
        if (secretKey == null) {
            throw new NoSecretKeyException();
        }

        Cipher cipher;
        try {
            cipher = Cipher.getInstance(CIPHERTYPE);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(plainBytes);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
            throw new SymmetricEncryptionException("I have a bad feeling about this", e);
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            throw new SymmetricEncryptionException("Maybe the key does not fit", e);
        }
    }

    // Decryption related methods

    /**
     * Symmetrically decrypts the given bytes using the given secret key.
     * 
     * @param secretKey
     *            The secret key used for decryption.
     * @param encryptedData
     *            The bytes to be decrypted.
     * @return The decrypted text.
     * @throws NoSecretKeyException
     *             If a {@code null} value is passed as secret key.
     * @throws SymmetricDecryptionException
     *             If the bytes cannot be decrypted.
     */
    protected String decryptToString(final SecretKey secretKey, final byte[] encryptedData) throws NoSecretKeyException, SymmetricDecryptionException {
        String decryptedData = null;

        try {
            decryptedData = new String(_decryptToBytes(secretKey, encryptedData), ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new SymmetricDecryptionException(String.format("Unsupported string encoding %s.", ENCODING), e);
        }

        return decryptedData;
    }

    /**
     * Symmetrically decrypts the given bytes using the given secret key.
     * 
     * @param secretKey
     *            The secret key used for decryption.
     * @param encryptedBytes
     *            The bytes to be decrypted.
     * @return The decrypted bytes.
     * @throws NoSecretKeyException
     *             If a {@code null} value is passed as secret key.
     * @throws SymmetricDecryptionException
     *             If the bytes cannot be decrypted.
     */
    protected byte[] decryptToBytes(final SecretKey secretKey, final byte[] encryptedBytes) throws NoSecretKeyException, SymmetricDecryptionException {
        return _decryptToBytes(secretKey, encryptedBytes);
    }

    private byte[] _decryptToBytes(final SecretKey secretKey, final byte[] encryptedBytes) throws NoSecretKeyException, SymmetricDecryptionException {
        if (secretKey == null) {
            throw new NoSecretKeyException();
        }

        Cipher cipher;
        try {
            cipher = Cipher.getInstance(CIPHERTYPE);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(encryptedBytes);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
            throw new SymmetricDecryptionException("I have a bad feeling about this", e);
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            throw new SymmetricDecryptionException("Maybe the key does not fit", e);
        }
    }

    // Secret key generation

    protected SecretKey generateSecretKey(AESKeyLength keyLength) throws GenerateSecretKeyException {
        return _generateSecretKey(keyLength, createSha512Hash(generateKeyString()).toCharArray());
    }

    protected SecretKey generateSecretKey(AESKeyLength keyLength, String pw) throws GenerateSecretKeyException {
        if (pw == null) {
            return _generateSecretKey(keyLength, new char[0]);
        } else {
            return _generateSecretKey(keyLength, pw.toCharArray());
        }
    }

    protected SecretKey generateSecretKey(AESKeyLength keyLength, char[] pw) throws GenerateSecretKeyException {
        return _generateSecretKey(keyLength, pw);
    }

    private SecretKey _generateSecretKey(AESKeyLength keyLength, char[] pw) throws GenerateSecretKeyException {
        SecretKey secretKey = null;

        try {
            byte[] saltBytes = (createSha512Hash(generateSaltString())).getBytes(ENCODING);

            KeySpec ks = new PBEKeySpec(pw, saltBytes, ITERATION_COUNT, keyLength.value());

            // Derive the secret from the specification
            SecretKeyFactory skf = SecretKeyFactory.getInstance(KEYTYPE);
            SecretKey secret = skf.generateSecret(ks);

            SecretKey aesKey = new SecretKeySpec(secret.getEncoded(), AES);
            secretKey = aesKey;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | UnsupportedEncodingException e) {
            throw new GenerateSecretKeyException("I have a bad feeling about this", e);
        }

        return secretKey;
    }

    protected String generateKeyString() {
        StringBuilder key = new StringBuilder();
        key.append("KEY_PLACEHOLDER");
        key.append(ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli());
        return key.toString();
    }

    protected String generateSaltString() {
        StringBuilder key = new StringBuilder();
        key.append("SALT_PLACEHOLDER");
        key.append(ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli());
        return key.toString();
    }

    private String createSha512Hash(String candidate) {
        try {
            Digest digest = new SHA512Digest();
            byte[] resBuf = new byte[digest.getDigestSize()];
            digest.update(candidate.getBytes(ENCODING), 0, candidate.length());
            digest.doFinal(resBuf, 0);
            return Hex.toHexString(resBuf);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported!
            return null;
        }
    }
}
