/*
 * Base class giving subclasses RSA helpers: encrypting and decrypting with RSA/ECB/PKCS1Padding,
 * loading a keystore from a file, rebuilding a key pair from a stored private key, and converting
 * keys and bytes to and from Base64. Each protected helper delegates to a private underscore
 * method, so a text variant and a byte variant share one code path. Checked JCA failures are
 * wrapped in the project's own checked exceptions, while the key-conversion helpers throw
 * unchecked RuntimeException instead. The constructor registers the Bouncy Castle provider before
 * any helper runs.
 */
package com.obmelix.license.commons.a;

import com.obmelix.license.commons.api.exception.AsymmetricDecryptionException;
import com.obmelix.license.commons.api.exception.AsymmetricEncryptionException;
import com.obmelix.license.commons.api.exception.GetKeyPairException;
import com.obmelix.license.commons.api.exception.LoadKeyStoreException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class AbstractRsaCrypto {

  private static final String JKS = "JKS";
  private static final String PKCS12 = "PKCS12";
  private static final String RSA = "RSA";
  /**
   * PKCS#1 v1.5 padding adds at least 11 bytes, so one call can encrypt at most modulus size minus
   * 11 bytes, e.g. 256 - 11 = 245 bytes for a 2048-bit key.
   */
  private static final String CIPHER = RSA + "/ECB/PKCS1Padding";
  /**
   * UTF8 is a standard Java charset alias for UTF-8, which every Java platform must support.
   */
  private static final String ENCODING = "UTF8";

  protected AbstractRsaCrypto() {
    // addProvider returns -1 and changes nothing when a provider with the same name is already
    // installed, so building many instances does not stack duplicate providers.
    Security.addProvider(new BouncyCastleProvider());
  }

  protected byte[] encrypt(final Key key, final String data) throws AsymmetricEncryptionException {
    try {
      // The text is encoded as UTF8 bytes first; decryptToString applies the same charset, so the
      // two calls round-trip a string.
      return _encrypt(key, data.getBytes(ENCODING));
    } catch (final UnsupportedEncodingException e) {
      throw new AsymmetricEncryptionException(String.format("Unsupported string encoding %s.", ENCODING), e);
    }
  }

  protected byte[] encrypt(final Key key, final byte[] data) throws AsymmetricEncryptionException {
    return _encrypt(key, data);
  }

  private byte[] _encrypt(final Key key, final byte[] input) throws AsymmetricEncryptionException {
    try {
      // A new Cipher is created on every call, so no cipher state is shared between calls or
      // threads.
      final Cipher cipher = Cipher.getInstance(CIPHER);
      cipher.init(Cipher.ENCRYPT_MODE, key);
      // Input longer than the padding limit, such as 300 bytes with a 2048-bit key, is rejected
      // here and reported by the second catch below.
      return cipher.doFinal(input);
    } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
      throw new AsymmetricEncryptionException("I have a bad feeling about this", e);
    } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
      throw new AsymmetricEncryptionException("Maybe the key does not fit", e);
    }
  }

  protected String decryptToString(final Key key, final byte[] input) throws AsymmetricDecryptionException {
    try {
      // The decrypted bytes are read as UTF8, which matches what encrypt(Key, String) produced.
      return new String(_decryptToBytes(key, input), ENCODING);
    } catch (final UnsupportedEncodingException e) {
      throw new AsymmetricDecryptionException(String.format("Unsupported string encoding %s.", ENCODING), e);
    }
  }

  protected byte[] decryptToBytes(final Key key, final byte[] input) throws AsymmetricDecryptionException {
    return _decryptToBytes(key, input);
  }

  private byte[] _decryptToBytes(final Key key, final byte[] input) throws AsymmetricDecryptionException {
    try {
      final Cipher cipher = Cipher.getInstance(CIPHER);
      // The key must be the other half of the pair used for encryption; a mismatched key usually
      // fails padding checks in doFinal and ends in the second catch below.
      cipher.init(Cipher.DECRYPT_MODE, key);
      return cipher.doFinal(input);
    } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
      throw new AsymmetricDecryptionException("I have a bad feeling about this", e);
    } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
      throw new AsymmetricDecryptionException("Maybe the key does not fit", e);
    }
  }

  protected KeyPair getKeyPair(final KeyStore ks, final String alias, final String keyStorePass) throws GetKeyPairException {
    try {
      // The keystore password also serves as the key's password, so both must match; it must be
      // non-null because toCharArray is called on it.
      final Key privKey = ks.getKey(alias, keyStorePass.toCharArray());
      // Precondition: the alias must name an RSA private key in CRT form, since that form exposes
      // the public exponent needed below.
      final RSAPrivateCrtKey privk = (RSAPrivateCrtKey) privKey;
      // The public key is rebuilt from the private key's modulus and public exponent, so no
      // certificate has to be read from the keystore.
      final RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(privk.getModulus(), privk.getPublicExponent());
      final KeyFactory keyFactory = KeyFactory.getInstance(RSA);
      final Key pubKey = keyFactory.generatePublic(publicKeySpec);
      return new KeyPair((PublicKey) pubKey, (PrivateKey) privKey);
    } catch (final UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | InvalidKeySpecException e) {
      throw new GetKeyPairException("I have a bad feeling about this", e);
    }
  }

  protected KeyStore loadKeystore(final String keystoreFile, final String keystorePassword) throws LoadKeyStoreException {
    // A FileNotFoundException from opening the stream is handled by its own catch, which comes
    // before the IOException catch because it is a subclass.
    try (final FileInputStream keyInput = new FileInputStream(new File(keystoreFile))) {
      final KeyStore keyStore = KeyStore.getInstance(PKCS12);
      // A null password loads the keystore without checking its integrity, as KeyStore.load
      // allows.
      keyStore.load(keyInput, keystorePassword == null ? null : keystorePassword.toCharArray());
      return keyStore;
    } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
      throw new LoadKeyStoreException("Maybe the keystore password is wrong", e);
    } catch (final FileNotFoundException e) {
      throw new LoadKeyStoreException(String.format("Keystore file %s not found", keystoreFile), e);
    } catch (final IOException e) {
      // Loading as PKCS12 failed with an IOException, so retry the file as a JKS keystore.
      try (final FileInputStream keyInput = new FileInputStream(new File(keystoreFile))) {
        // KeyStore.load also reports a wrong PKCS12 password as an IOException, so a bad password
        // reaches this JKS attempt too; a fresh stream is opened because the first one has already
        // been closed.
        final KeyStore keyStore = KeyStore.getInstance(JKS);
        keyStore.load(keyInput, keystorePassword == null ? null : keystorePassword.toCharArray());
        return keyStore;
      } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException e1) {
        throw new LoadKeyStoreException("Maybe the keystore password is wrong", e1);
      } catch (final FileNotFoundException e1) {
        throw new LoadKeyStoreException(String.format("Keystore file %s not found", keystoreFile), e1);
      } catch (final IOException e1) {
        // Only the JKS attempt's exception is attached as the cause; the PKCS12 failure in e is
        // not chained.
        throw new LoadKeyStoreException(String.format("Error while reading keystore file %s", keystoreFile), e1);
      }
    }
  }

  protected String keyToBase64(final Key key) {
    // For an RSA public key getEncoded yields X.509 SubjectPublicKeyInfo bytes, the format
    // base64ToPublicKey reads back, so the two round-trip.
    return Base64.getEncoder().encodeToString(_keyToBytes(key));
  }

  protected byte[] base64ToBytes(final String encodedKey) {
    // The basic Base64 decoder throws IllegalArgumentException on characters outside the Base64
    // alphabet, including line breaks.
    return Base64.getDecoder().decode(encodedKey);
  }

  protected byte[] keyToBytes(final Key key) {
    return _keyToBytes(key);
  }

  private byte[] _keyToBytes(final Key key) {
    return key.getEncoded();
  }

  protected PublicKey base64ToPublicKey(final String publicKeyEncoded) {
    // The string is Base64-decoded first and the bytes are then parsed as an X.509-encoded RSA
    // public key.
    return _bytesToPublicKey(base64ToBytes(publicKeyEncoded));
  }

  protected String bytesToBase64(final byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }

  protected PublicKey bytesToPublicKey(final byte[] bytes) {
    return _bytesToPublicKey(bytes);
  }

  private PublicKey _bytesToPublicKey(final byte[] bytes) {
    try {
      final KeyFactory keyFactory = KeyFactory.getInstance(RSA);
      // Bytes that are not a valid X.509 RSA public-key encoding raise InvalidKeySpecException
      // here.
      return keyFactory.generatePublic(new X509EncodedKeySpec(bytes));
    } catch (final NoSuchAlgorithmException unlikely) {
      // Every Java platform must provide an RSA KeyFactory, so this case is wrapped as unchecked
      // rather than declared.
      throw new RuntimeException("Impossible", unlikely);
    } catch (final InvalidKeySpecException e) {
      // The spec failure is rethrown only for non-null input; with null bytes the method falls
      // through and returns null.
      if (bytes != null) {
        throw new RuntimeException("Could not create public rsa key from bytes", e);
      }
    }
    return null;
  }

}
