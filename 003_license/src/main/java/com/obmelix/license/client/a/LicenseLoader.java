/*
 * Obtains a product's license as a map, keeping an encrypted copy on disk and asking the license
 * server when that copy is missing, cannot be decrypted or fails validation. The public load
 * methods chain private steps: read the stored bytes or fetch them, decrypt them with the
 * configured password and parse the JSON into a map, then validate and fetch once more if
 * validation fails. Each step that fetches a license writes it back to the same file, named by the
 * SHA-1 hex of the product number. A server fetch is skipped when the stored license was supplied
 * within the last minute. Checked failures become ServerNotReachableException or
 * BadFeelingException.
 */
package com.obmelix.license.client.a;

import com.obmelix.license.client.api.component.JsonObjectMapperComponent;
import com.obmelix.license.client.api.component.ValidationComponent;
import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.client.api.exception.DecryptionException;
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

public class LicenseLoader {

    /**
     * Window in seconds during which queryLicenseFile returns a stored license instead of calling
     * the server.
     */
    private static final int MIN_RELOAD_SECS = 60;

    private final JsonObjectMapperComponent jsonMapper = new JsonObjectMapperComponent();

    /**
     * Builds, encrypts and sends license requests, and uses the same jsonMapper instance as this
     * loader.
     */
    private final ProtocolComponent protocolComponentBean;

    private final MessageDecryptor decryptor;

    private final ValidationComponent validationComponent;

    /**
     * Key for decrypting every license byte array, also handed to requestLicense as its last
     * argument.
     */
    private final String decryptionPassword;

    public LicenseLoader(SymmetricEncryptionComponent symmetricEncryptionComponent,
                         ValidationComponent validationComponent, String decryptionPassword) {
        protocolComponentBean = new ProtocolComponent(jsonMapper, symmetricEncryptionComponent);
        decryptor = new MessageDecryptor(symmetricEncryptionComponent);
        this.validationComponent = validationComponent;
        this.decryptionPassword = decryptionPassword;
        // Registers Bouncy Castle so that createSha1Hash can ask for the "BC" provider;
        // Security.addProvider does nothing if the provider is already installed, so creating
        // several loaders does no harm.
        Security.addProvider(new BouncyCastleProvider());
    }

    public Map<String,Object> loadValidatedLicense(String userAgent, String webserviceUrl, String customerIdentifier,
        String licenseDirectory, Map<String,Object> product, List<String> officialLicenseFileSignatures)
        throws ProductNotLicensedException, BadFeelingException {
        try {
            String productNo = (String) product.get("productNo");
            // Arguments are evaluated innermost first: the encrypted bytes are read or fetched,
            // then decrypted (or force-refetched), then validated (or refetched once), and each
            // step stores any bytes it fetched.
            Map<String,Object> loadedLicense =
                validateAndQueryNewIfNeeded(userAgent, webserviceUrl, customerIdentifier, licenseDirectory, productNo, product,
                    decryptLicenseOrQueryNewFromServer(userAgent, webserviceUrl, customerIdentifier, licenseDirectory,
                        productNo,
                        readEncryptedLicenseOrQueryFromServer(userAgent, webserviceUrl, customerIdentifier,
                            licenseDirectory, productNo)), officialLicenseFileSignatures);
            return loadedLicense;
        } catch (LicenseServerConnectionException ex) {
            // Connection failures become ServerNotReachableException, and the other checked errors
            // listed below become BadFeelingException wrapping the cause.
            throw new ServerNotReachableException("Server not reachable, try again later", ex);
        } catch (LicenseRequestException | LicenseResponseException | DecryptionException | NoSecretKeyException
                | GenerateSecretKeyException | IOException ex) {
            throw new BadFeelingException(ex);
        }
    }

    public Map<String,Object> reloadValidatedLicense(String userAgent, String webserviceUrl, String customerIdentifier,
                                                     String licenseDirectory, Map<String,Object> product,
                                                     List<String> officialLicenseFileSignatures) throws ProductNotLicensedException, BadFeelingException {
        try {
            String productNo = (String) product.get("productNo");
            // Goes to the server unless the stored license was supplied less than MIN_RELOAD_SECS
            // ago, in which case the stored bytes come back unchanged.
            byte[] encryptedLicense = queryLicenseFile(userAgent, webserviceUrl, productNo, customerIdentifier, licenseDirectory, false);
            byte[] decryptedLicense = decryptor.decrypt(encryptedLicense, decryptionPassword);
            Map<String,Object> loadedLicense = jsonMapper.readValue(decryptedLicense, HashMap.class);
            // The file is replaced before validation, so a fetched license that then fails
            // validation is still kept on disk.
            writeLicenseFile(licenseDirectory, productNo, encryptedLicense);
            validationComponent.validateLicense(product, loadedLicense, officialLicenseFileSignatures);
            return loadedLicense;
        } catch (LicenseServerConnectionException ex) {
            throw new ServerNotReachableException("Server not reachable, try again later", ex);
        } catch (LicenseRequestException | LicenseResponseException | DecryptionException | NoSecretKeyException
                | GenerateSecretKeyException | IOException ex) {
            throw new BadFeelingException(ex);
        }
    }

    public Map<String,Object> loadValidatedLicenseOffline(String licenseDirectory, Map<String,Object> product,
        List<String> officialLicenseFileSignatures)
        throws ProductNotLicensedException, BadFeelingException, NoSuchFileException {
        try {
            byte[] encryptedLicense = readLicenseFile(licenseDirectory, (String) product.get("productNo"));
            byte[] decryptedLicense = decryptor.decrypt(encryptedLicense, decryptionPassword);
            Map<String,Object> loadedLicense = jsonMapper.readValue(decryptedLicense, HashMap.class);
            validationComponent.validateLicense(product, loadedLicense, officialLicenseFileSignatures);
            return loadedLicense;
        } catch (NoSuchFileException ex) {
            throw ex;
        } catch (DecryptionException | IOException ex) {
            throw new BadFeelingException(ex);
        }
    }

    /**
     * Returns the given license if it validates; on ProductNotLicensedException it fetches, stores
     * and validates one more copy, and a second validation failure propagates to the caller.
     */
    private Map<String,Object> validateAndQueryNewIfNeeded(String userAgent, String webserviceUrl, String customerIdentifier,
        String licenseDirectory, String productNo, Map<String,Object> product, Map<String,Object> loadedLicense,
        List<String> officialLicenseFileSignatures) throws ProductNotLicensedException, IOException,
            DecryptionException, LicenseServerConnectionException, LicenseRequestException, LicenseResponseException,
            NoSecretKeyException, GenerateSecretKeyException, BadFeelingException {
        try {
            validationComponent.validateLicense(product, loadedLicense, officialLicenseFileSignatures);
            return loadedLicense;
        } catch (ProductNotLicensedException ex) {
            // With force false, a license supplied within the last minute is returned from disk
            // instead of being requested again.
            byte[] encryptedLicense = queryLicenseFile(userAgent, webserviceUrl, productNo, customerIdentifier, licenseDirectory, false);
            byte[] decryptedLicense = decryptor.decrypt(encryptedLicense, decryptionPassword);
            Map<String,Object> freshlyLoadedLicense = jsonMapper.readValue(decryptedLicense, HashMap.class);
            writeLicenseFile(licenseDirectory, productNo, encryptedLicense);
            validationComponent.validateLicense(product, freshlyLoadedLicense, officialLicenseFileSignatures);
            return freshlyLoadedLicense;
        }
    }

    private Map<String,Object> decryptLicenseOrQueryNewFromServer(String userAgent, String webserviceUrl, String customerIdentifier,
        String licenseDirectory, String productNo,
        byte[] encrypted) throws LicenseRequestException, LicenseResponseException, NoSecretKeyException,
            GenerateSecretKeyException, IOException, LicenseServerConnectionException, LicenseServerResponseException,
            DecryptionException, BadFeelingException {
        byte[] decryptedLicense;
        try {
            decryptedLicense = decryptor.decrypt(encrypted, decryptionPassword);
        } catch (DecryptionException ex) {
            // Force is true because the stored file just failed to decrypt, and the reuse check in
            // queryLicenseFile would decrypt it again and end in BadFeelingException.
            encrypted = queryLicenseFile(userAgent, webserviceUrl, productNo, customerIdentifier, licenseDirectory, true);
            decryptedLicense = decryptor.decrypt(encrypted, decryptionPassword);
            // Stored only after the fetched bytes decrypt, so an undecryptable reply never
            // overwrites the file.
            writeLicenseFile(licenseDirectory, productNo, encrypted);
        }
        return jsonMapper.readValue(decryptedLicense, HashMap.class);
    }

    /**
     * Any IOException on reading, not only a missing file, leads to a server fetch whose result is
     * then stored.
     */
    private byte[] readEncryptedLicenseOrQueryFromServer(String userAgent, String webserviceUrl, String customerIdentifier,
        String licenseDirectory, String productNo) throws LicenseRequestException, LicenseResponseException,
            NoSecretKeyException, GenerateSecretKeyException, IOException, LicenseServerConnectionException,
            LicenseServerResponseException, BadFeelingException {
        byte[] encrypted;
        try {
            encrypted = readLicenseFile(licenseDirectory, productNo);
        } catch (IOException ex) {
            encrypted = queryLicenseFile(userAgent, webserviceUrl, productNo, customerIdentifier, licenseDirectory, false);
            writeLicenseFile(licenseDirectory, productNo, encrypted);
        }
        return encrypted;
    }

    private byte[] readLicenseFile(String licenseDirectory, String productNo)
        throws IOException {
        // The file name is the 40-character hex SHA-1 of the product number, so the read, write
        // and query methods all resolve the same path for a given product.
        Path path = Paths.get(String.format("%s/%s", licenseDirectory, createSha1Hash(productNo)));
        return Files.readAllBytes(path);
    }

    public void writeLicenseFile(String licenseDirectory, String productNo, byte[] encrypted) throws IOException {
        Path path = Paths.get(String.format("%s/%s", licenseDirectory, createSha1Hash(productNo)));
        // Creates the license directory on the first write.
        Files.createDirectories(path.getParent());
        // Files.write with only CREATE does not truncate, so without this delete a shorter license
        // would leave old trailing bytes in the file.
        if (Files.exists(path)) {
            Files.delete(path);
        }
        Files.write(path, encrypted, StandardOpenOption.CREATE);
    }

    private byte[] queryLicenseFile(String userAgent, String webserviceUrl, String productNo, String customerIdentifier,
        String licenseDirectory, boolean force) throws LicenseServerConnectionException, LicenseServerResponseException,
            LicenseRequestException, LicenseResponseException, NoSecretKeyException, GenerateSecretKeyException,
            BadFeelingException {
        Path path = Paths.get(String.format("%s/%s", licenseDirectory, createSha1Hash(productNo)));
        // Force skips this check.
        if (!force && path.toFile().exists()) {
            // reuse the stored license if it was supplied only shortly ago
            try {
                byte[] encrypted = readLicenseFile(licenseDirectory, productNo);
                byte[] decryptedLicense = decryptor.decrypt(encrypted, decryptionPassword);
                Map<String,Object> loadedLicense = jsonMapper.readValue(decryptedLicense, HashMap.class);
                // Example: if the license was supplied 30 s ago, now minus 60 s lies before that
                // time and the stored bytes are returned; if it was supplied 90 s ago, it does
                // not, and the server is asked. licenseSupplied must hold a zoned date-time string
                // that ZonedDateTime.parse accepts.
                if (ZonedDateTime.now().minusSeconds(MIN_RELOAD_SECS).isBefore(ZonedDateTime.parse((String) loadedLicense.get("licenseSupplied")))) {
                    return readLicenseFile(licenseDirectory, productNo);
                }
            } catch (Exception ex) {
                throw new BadFeelingException("I have a bad feeling about this", ex);
            }
        }
        return protocolComponentBean.requestLicense(userAgent, webserviceUrl, productNo, customerIdentifier, decryptionPassword);
    }

    private String createSha1Hash(String toBeHashed) {
        try {
            // getBytes uses the platform default charset, so product numbers with non-ASCII
            // characters can hash to different file names on differently configured machines.
            return Hex.toHexString(MessageDigest.getInstance("SHA-1", "BC").digest(toBeHashed.getBytes()));
        } catch (NoSuchAlgorithmException | NoSuchProviderException ex) {
            // This exception is unchecked, so it passes through the exception mapping of the load
            // methods.
            throw new RuntimeException(String.format("Could not create SHA-1 hash from '%s'", toBeHashed), ex);
        }
    }

}
