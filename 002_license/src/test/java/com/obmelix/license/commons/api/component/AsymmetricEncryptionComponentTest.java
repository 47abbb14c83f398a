/*
 * Creates a PKCS12 keystore with a 2048-bit RSA pair by running keytool, then checks
 * AsymmetricEncryptionComponent. It covers loading the store and pair, round trips for strings and
 * bytes, and Base64 conversion of the public key. It also checks the exceptions for a foreign
 * private key and a wrong store password.
 */
package com.obmelix.license.commons.api.component;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;

import com.obmelix.license.commons.api.exception.AsymmetricDecryptionException;
import com.obmelix.license.commons.api.exception.LoadKeyStoreException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsymmetricEncryptionComponentTest {

    @TempDir
    Path dir;

    @Test
    void keystoreKeysEncryptAndDecrypt() throws Exception {
        String store = dir.resolve("keys.p12").toString();
        // keytool is taken from the running JDK's java.home. inheritIO shows its output, and the
        // exit code must be 0 before the store is loaded.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-storetype", "PKCS12", "-keystore", store, "-storepass", "secret", "-alias", "lic",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=test", "-validity", "1")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());

        AsymmetricEncryptionComponent crypto = new AsymmetricEncryptionComponent();
        KeyStore keystore = crypto.loadKeystore(store, "secret");
        KeyPair pair = crypto.getKeyPair(keystore, "lic", "secret");
        // The public key of the pair must be the one in the stored certificate.
        assertEquals(keystore.getCertificate("lic").getPublicKey(), pair.getPublic());

        // The text contains non-ASCII letters, so the round trip also checks that the string
        // encoding survives.
        assertEquals("Grüße", crypto.decryptToString(pair.getPrivate(), crypto.encrypt(pair.getPublic(), "Grüße")));
        assertArrayEquals(new byte[] {1, 2, 3},
                crypto.decryptToBytes(pair.getPrivate(), crypto.encrypt(pair.getPublic(), new byte[] {1, 2, 3})));

        String base64 = crypto.keyToBase64(pair.getPublic());
        assertEquals(pair.getPublic(), crypto.base64ToPublicKey(base64));
        assertEquals(pair.getPublic(), crypto.bytesToPublicKey(crypto.base64ToBytes(base64)));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A separately generated 1024-bit pair must not decrypt data encrypted for the keystore's
        // public key.
        KeyPair other = generator.generateKeyPair();
        assertThrows(AsymmetricDecryptionException.class,
                () -> crypto.decryptToBytes(other.getPrivate(), crypto.encrypt(pair.getPublic(), "x")));
        assertThrows(LoadKeyStoreException.class, () -> crypto.loadKeystore(store, "wrong"));
    }
}
