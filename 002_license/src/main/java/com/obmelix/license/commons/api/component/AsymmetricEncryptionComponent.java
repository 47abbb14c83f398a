/*
 * Makes RSA-based encryption, keystore loading and key conversion available through one public
 * class. Each override declares its method public and forwards its arguments unchanged to the
 * superclass, adding no behaviour, so results can only change by changing the superclass. Data
 * flows between the methods by type: loadKeystore returns the KeyStore that getKeyPair takes.
 */
package com.obmelix.license.commons.api.component;

import com.obmelix.license.commons.a.AbstractRsaCrypto;
import com.obmelix.license.commons.api.exception.AsymmetricDecryptionException;
import com.obmelix.license.commons.api.exception.AsymmetricEncryptionException;
import com.obmelix.license.commons.api.exception.GetKeyPairException;
import com.obmelix.license.commons.api.exception.LoadKeyStoreException;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PublicKey;

/**
 * Creates a component for asymmetric encryption. 
 * 
 */
public class AsymmetricEncryptionComponent extends AbstractRsaCrypto {

    /**
     * The parameter is typed as a plain Key, so the compiler accepts any key here, not only a
     * public one.
     */
    @Override
    public byte[] encrypt(Key publicKey, String plainText) throws AsymmetricEncryptionException {
        return super.encrypt(publicKey, plainText);
    }

    @Override
    public byte[] encrypt(Key publicKey, byte[] plainBytes) throws AsymmetricEncryptionException {
        return super.encrypt(publicKey, plainBytes);
    }

    /**
     * Takes a Key named privateKey, the counterpart to the publicKey taken by the encrypt
     * overloads; the String result comes from the superclass.
     */
    @Override
    public String decryptToString(Key privateKey, byte[] encryptedBytes) throws AsymmetricDecryptionException {
        return super.decryptToString(privateKey, encryptedBytes);
    }

    @Override
    public byte[] decryptToBytes(Key privateKey, byte[] encryptedBytes) throws AsymmetricDecryptionException {
        return super.decryptToBytes(privateKey, encryptedBytes);
    }

    @Override
    public KeyPair getKeyPair(KeyStore keystore, String alias, String pw) throws GetKeyPairException {
        return super.getKeyPair(keystore, alias, pw);
    }

    @Override
    public KeyStore loadKeystore(String keystorePath, String ksPw) throws LoadKeyStoreException {
        return super.loadKeystore(keystorePath, ksPw);
    }

    /**
     * The conversion methods from here on pass keys and bytes to and from Base64 text through the
     * superclass, with no checks added here.
     */
    @Override
    public String keyToBase64(Key key) {
        return super.keyToBase64(key);
    }

    @Override
    public byte[] base64ToBytes(String base64) {
        return super.base64ToBytes(base64);
    }

    @Override
    public byte[] keyToBytes(Key key) {
        return super.keyToBytes(key);
    }

    @Override
    public PublicKey base64ToPublicKey(String base64) {
        return super.base64ToPublicKey(base64);
    }

    @Override
    public String bytesToBase64(byte[] keyBytes) {
        return super.bytesToBase64(keyBytes);
    }

    @Override
    public PublicKey bytesToPublicKey(byte[] keyBytes) {
        return super.bytesToPublicKey(keyBytes);
    }

}
