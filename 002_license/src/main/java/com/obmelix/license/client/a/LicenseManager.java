/*
 * Loads, refreshes and validates a product license that is kept encrypted on disk and fetched from
 * a license server when needed. Each cached license is one file under the storage directory, named
 * by the hex SHA-1 of the product number, and every file helper resolves that same path. The
 * online load reads the file or fetches and stores it, then decrypts it with the configured
 * password, parses it as JSON and validates it against the expected license and labels, fetching
 * and storing a fresh copy when decryption or validation fails. The reload path skips the initial
 * file read, the offline path never contacts the server, and all three translate lower-level
 * failures into a few public exceptions.
 */
package com.obmelix.license.client.a;

import com.fasterxml.jackson.core.JsonParseException;
import com.obmelix.license.client.api.component.JsonObjectMapperComponent;
import com.obmelix.license.client.api.component.ValidationComponent;
import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.client.api.exception.DecryptionException;
import com.obmelix.license.client.api.exception.LicenseFileCorruptedException;
import com.obmelix.license.client.api.exception.LicenseRequestException;
import com.obmelix.license.client.api.exception.LicenseResponseException;
import com.obmelix.license.client.api.exception.LicenseServerConnectionException;
import com.obmelix.license.client.api.exception.LicenseServerResponseException;
import com.obmelix.license.client.api.exception.ProductNotLicensedException;
import com.obmelix.license.client.api.exception.ServerNotReachableException;
import com.obmelix.license.commons.api.component.SymmetricEncryptionComponent;
import com.obmelix.license.commons.api.exception.GenerateSecretKeyException;
import com.obmelix.license.commons.api.exception.NoSecretKeyException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

public class LicenseManager {
    /**
     * Window in seconds within which queryLicenseFile, when not forced, returns the stored license
     * instead of contacting the server.
     */
    private static final int MIN_RELOAD_SECS = 60;
    private final JsonObjectMapperComponent jsonMapper = new JsonObjectMapperComponent();
    private final ProtocolComponent protocolComponentBean;
    private final MessageDecryptor decryptor;
    private final ValidationComponent vc;
    /**
     * One password decrypts every stored license and is also passed as the hardware id in license
     * requests.
     */
    private final String decryptionPassword;

    public LicenseManager(SymmetricEncryptionComponent encryption,
                          ValidationComponent validationComponent,
                          String decryptionPassword) {
        // Both helpers share the injected encryption component; the protocol component also uses
        // this instance's JSON mapper.
        this.protocolComponentBean = new ProtocolComponent(jsonMapper, encryption);
        this.decryptor = new MessageDecryptor(encryption);
        this.vc = validationComponent;
        this.decryptionPassword = decryptionPassword;
        // Registers Bouncy Castle so createSha1Hash can ask for SHA-1 from provider "BC"; without
        // it that lookup throws NoSuchProviderException. Adding an already installed provider is a
        // no-op.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Runs three steps in order, and each step can fall back to the server. Connection failures
     * become ServerNotReachableException, JSON parse errors become LicenseFileCorruptedException,
     * and other request, response, crypto and I/O errors become BadFeelingException. A
     * ProductNotLicensedException from the final validation reaches the caller.
     */
    public Map<String, Object> loadValidatedLicense(String userAgent,
                                                    String licenseUrl,
                                                    String customerIdentifier,
                                                    String customerName,
                                                    String storageDirectory,
                                                    Map<String, Object> license,
                                                    List<String> labels) throws ProductNotLicensedException, LicenseFileCorruptedException, BadFeelingException {
        try {
            // "productNo" must hold a String; any other type throws ClassCastException, which no
            // catch below wraps.
            String productNo = (String) license.get("productNo");
            byte[] encryptedLicense = readEncryptedLicenseOrQueryFromServer(userAgent, licenseUrl, customerIdentifier, customerName, storageDirectory, productNo);
            Map<String, Object> fetchedLicense = decryptLicenseOrQueryNewFromServer(userAgent, licenseUrl, customerIdentifier, customerName, storageDirectory, productNo, encryptedLicense);
            fetchedLicense = validateAndQueryNewIfNeeded(userAgent, licenseUrl, customerIdentifier, customerName, storageDirectory, productNo, license, fetchedLicense, labels);
            return fetchedLicense;
        } catch (LicenseServerConnectionException e) {
            throw new ServerNotReachableException("Server not reachable, try again later", e);
        } catch (JsonParseException e) {
            throw new LicenseFileCorruptedException(e);
        } catch (LicenseRequestException | LicenseResponseException | DecryptionException | NoSecretKeyException | GenerateSecretKeyException | IOException e) {
            throw new BadFeelingException(e);
        }
    }

    /**
     * Skips reading the stored file first and goes straight to queryLicenseFile without force. A
     * license supplied within the last MIN_RELOAD_SECS seconds therefore comes back from disk, and
     * an older one is requested from the server.
     */
    public Map<String, Object> reloadValidatedLicense(String userAgent,
                                                      String licenseUrl,
                                                      String customerIdentifier,
                                                      String customerName,
                                                      String storageDirectory,
                                                      Map<String, Object> license,
                                                      List<String> labels) throws ProductNotLicensedException, LicenseFileCorruptedException, BadFeelingException {
        try {
            String productNo = (String) license.get("productNo");
            byte[] encryptedLicense = queryLicenseFile(userAgent, licenseUrl, productNo, customerIdentifier, customerName, storageDirectory, false);
            byte[] decryptedLicense = decryptor.decrypt(encryptedLicense, decryptionPassword);
            Map<String, Object> decryptedLicenseMap = jsonMapper.readValue(decryptedLicense, HashMap.class);
            // The file is written after decryption and parsing succeed but before validation, so a
            // license that then fails validation is still stored.
            writeLicenseFile(storageDirectory, productNo, encryptedLicense);
            vc.validateLicense(license, decryptedLicenseMap, labels);
            return decryptedLicenseMap;
        } catch (LicenseServerConnectionException e) {
            throw new ServerNotReachableException("Server not reachable, try again later", e);
        } catch (JsonParseException e) {
            throw new LicenseFileCorruptedException(e);
        } catch (LicenseRequestException | LicenseResponseException | DecryptionException | NoSecretKeyException | GenerateSecretKeyException | IOException e) {
            throw new BadFeelingException(e);
        }
    }

    /**
     * Reads only the stored file and never contacts the server.
     */
    public Map<String, Object> loadValidatedLicenseOffline(String storageDirectory, Map<String, Object> license, List<String> labels) throws ProductNotLicensedException, LicenseFileCorruptedException, NoSuchFileException, BadFeelingException {
        try {
            byte[] encryptedLicense = readLicenseFile(storageDirectory, (String) license.get("productNo"));
            byte[] decryptedLicense = decryptor.decrypt(encryptedLicense, decryptionPassword);
            Map<String, Object> decryptedLicenseMap = jsonMapper.readValue(decryptedLicense, HashMap.class);
            vc.validateLicense(license, decryptedLicenseMap, labels);
            return decryptedLicenseMap;
        } catch (NoSuchFileException e) {
            throw e;
        } catch (JsonParseException e) {
            throw new LicenseFileCorruptedException(e);
        } catch (DecryptionException | IOException e) {
            throw new BadFeelingException(e);
        }
    }

    /**
     * Validates first. Only ProductNotLicensedException triggers a single unforced server query,
     * after which the result is stored and validated again, and a second failure propagates.
     */
    private Map<String, Object> validateAndQueryNewIfNeeded(final String userAgent,
                                                            final String licenseUrl,
                                                            final String customerIdentifier,
                                                            final String customerName,
                                                            final String storageDir,
                                                            final String productNo,
                                                            final Map<String, Object> license,
                                                            Map<String, Object> fetchedLicense,
                                                            final List<String> labels) throws ProductNotLicensedException, IOException, DecryptionException, LicenseServerConnectionException, LicenseRequestException, LicenseResponseException, NoSecretKeyException, GenerateSecretKeyException, BadFeelingException {
        try {
            vc.validateLicense(license, fetchedLicense, labels);
            return fetchedLicense;
        } catch (ProductNotLicensedException e) {
            byte[] encryptedLicense = queryLicenseFile(userAgent, licenseUrl, productNo, customerIdentifier, customerName, storageDir, false);
            byte[] decryptedLicense = decryptor.decrypt(encryptedLicense, decryptionPassword);
            fetchedLicense = jsonMapper.readValue(decryptedLicense, HashMap.class);
            writeLicenseFile(storageDir, productNo, encryptedLicense);
            vc.validateLicense(license, fetchedLicense, labels);
            return fetchedLicense;
        }
    }

    /**
     * When the stored bytes fail to decrypt, the server query is forced. The unforced path would
     * decrypt the same stored file and throw BadFeelingException.
     */
    private Map<String, Object> decryptLicenseOrQueryNewFromServer(final String userAgent,
                                                                   final String licenseUrl,
                                                                   final String customerIdentifier,
                                                                   final String customerName,
                                                                   final String storageDir,
                                                                   final String productNo,
                                                                   byte[] fetchedLicense) throws LicenseRequestException, LicenseResponseException, NoSecretKeyException, GenerateSecretKeyException, IOException, LicenseServerConnectionException, LicenseServerResponseException, DecryptionException, BadFeelingException {
        byte[] decryptedLicense;
        try {
            decryptedLicense = decryptor.decrypt(fetchedLicense, decryptionPassword);
        } catch (DecryptionException e) {
            fetchedLicense = queryLicenseFile(userAgent, licenseUrl, productNo, customerIdentifier, customerName, storageDir, true);
            decryptedLicense = decryptor.decrypt(fetchedLicense, decryptionPassword);
            // The fresh copy is stored only after it decrypts successfully.
            writeLicenseFile(storageDir, productNo, fetchedLicense);
        }
        return jsonMapper.readValue(decryptedLicense, HashMap.class);
    }

    /**
     * Any IOException on reading, including a missing file, leads to a server query whose result
     * is written back before it is returned.
     */
    private byte[] readEncryptedLicenseOrQueryFromServer(final String userAgent,
                                                         final String licenseUrl,
                                                         final String customerIdentifier,
                                                         final String customerName,
                                                         final String storageDir,
                                                         final String productNo) throws LicenseRequestException, LicenseResponseException, NoSecretKeyException, GenerateSecretKeyException, IOException, LicenseServerConnectionException, LicenseServerResponseException, BadFeelingException {
        byte[] fetchedLicense;
        try {
            fetchedLicense = readLicenseFile(storageDir, productNo);
        } catch (IOException e) {
            fetchedLicense = queryLicenseFile(userAgent, licenseUrl, productNo, customerIdentifier, customerName, storageDir, false);
            writeLicenseFile(storageDir, productNo, fetchedLicense);
        }
        return fetchedLicense;
    }

    private byte[] readLicenseFile(String storageDir, String product) throws IOException {
        // The path is storageDir, then "/", then the 40 hex characters of the product number's
        // SHA-1.
        Path path = Paths.get(String.format("%s/%s", storageDir, createSha1Hash(product)));
        return Files.readAllBytes(path);
    }

    public boolean licenseFileExists(String storageDir, String product) {
        Path path = Paths.get(String.format("%s/%s", storageDir, createSha1Hash(product)));
        return Files.exists(path);
    }

    public void writeLicenseFile(String storageDir, String product, byte[] data) throws IOException {
        Path path = Paths.get(String.format("%s/%s", storageDir, createSha1Hash(product)));
        // Creates the storage directory on first write.
        Files.createDirectories(path.getParent());
        // Files.write with only CREATE does not truncate, so the old file is deleted first.
        // Otherwise a shorter license would keep trailing bytes of the previous one.
        if (Files.exists(path) == true) {
            Files.delete(path);
        }
        Files.write(path, data, StandardOpenOption.CREATE);
    }

    private byte[] queryLicenseFile(final String userAgent,
                                    final String licenseUrl,
                                    final String product,
                                    final String customerIdentifier,
                                    final String customerName,
                                    final String storageDir,
                                    final boolean force) throws LicenseServerConnectionException, LicenseServerResponseException, LicenseRequestException, LicenseResponseException, NoSecretKeyException, GenerateSecretKeyException, BadFeelingException {
        Path filepath = Paths.get(String.format("%s/%s", storageDir, createSha1Hash(product)));
        // Reuse the stored license if it was supplied within the last MIN_RELOAD_SECS seconds.
        if (force == false && filepath.toFile().exists()) {
            try {
                final byte[] encryptedLicense = readLicenseFile(storageDir, product);
                final byte[] decryptedLicense = decryptor.decrypt(encryptedLicense, decryptionPassword);
                final Map decryptedLicenseMap = jsonMapper.readValue(decryptedLicense, HashMap.class);
                // With MIN_RELOAD_SECS = 60 and the time now 12:00:30, a "licenseSupplied" of
                // 11:59:45 is after 11:59:30, so the stored bytes are returned. One of 11:59:00
                // falls through to a server request. The value must be a string that
                // ZonedDateTime.parse accepts.
                if (ZonedDateTime.now().minusSeconds(MIN_RELOAD_SECS).isBefore(ZonedDateTime.parse((String) decryptedLicenseMap.get("licenseSupplied")))) return readLicenseFile(storageDir, product);
            } catch (Exception e) {
                throw new BadFeelingException("I have a bad feeling about this", e);
            }
        }
        // The decryption password is passed in requestLicense's hardware id position.
        return protocolComponentBean.requestLicense(userAgent, licenseUrl, product, customerIdentifier, customerName, decryptionPassword);
    }

    /**
     * Returns the lowercase hex SHA-1 computed by Bouncy Castle. getBytes uses the platform
     * default charset, so the file name for a non-ASCII product number depends on that charset.
     */
    private String createSha1Hash(final String inputString) {
        try {
            byte[] input = inputString.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1", "BC");
            byte[] output = messageDigest.digest(input);
            return Hex.toHexString(output);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException(String.format("Could not create SHA-1 hash from \'%s\'", inputString), e);
        }
    }
}
