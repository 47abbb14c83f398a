package com.obmelix.license.client.api.component;

import com.obmelix.license.client.a.b;
import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.client.api.exception.LicenseFileCorruptedException;
import com.obmelix.license.client.api.exception.ProductNotLicensedException;
import com.obmelix.license.commons.api.component.SymmetricEncryptionComponent;

import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.List;
import java.util.Map;

/**
 * Access point for the client licensing
 * by other applications.
 */
public class LicenseComponent extends b
{
    /**
     * Constructor.
     *
     * @param symmetricEncryptionComponent
     *        Required in another package.
     * @param validationComponent
     *        Required in another package.
     * @param licensesDirectory
     *        Offline license directory
     */
    public LicenseComponent(final SymmetricEncryptionComponent symmetricEncryptionComponent,
            ValidationComponent validationComponent,
                            final String licensesDirectory)
    {
        // All arguments are passed unchanged to the superclass.
        super(symmetricEncryptionComponent, validationComponent, licensesDirectory);
    }

    /**
     * Execute the licensing on a product and return the license values.
     *
     * @param productNo
     *        The product number.
     * @param activationFileFullPath
     *        The path to the cach file (network uncached place with product
     *        specifc rights!).
     * @param licenseFullPath
     *        The path to the license storage (network cached place with global
     *        access rights).
     * @param productId
     *        Custom product instance no. You can use a host name e.g. or an id
     *        of your choice.
     * @param licenseServerBaseUrl
     *        The base URL of the license server.
     * @param supportedFeatures
     *        All product features which are requested.
     * @param disabledChecks
     *        Specify which checks to be disabled.
     * @return The license values.
     * @throws ProductNotLicensedException
     *         Any exception which will prohibit when the service should not work.
     *         The name of the exception indicates what's wrong.
     * @throws LicenseFileCorruptedException
     *         When the file could not be parsed. If thrown, delete
     *         the file and try again.
     */
    public Map<String, Object> loadValidatedLicense(final String productNo,
                                                    final String activationFileFullPath,
                                                    final String licenseFullPath,
                                                    final String productId,
                                                    final String licenseServerBaseUrl,
                                                    final Map<String, Object> supportedFeatures,
                                                    final List<String> disabledChecks)
        throws ProductNotLicensedException, LicenseFileCorruptedException, BadFeelingException {
        // Forwards unchanged to the superclass; this class adds no behaviour to any of its
        // methods, so the semantics of every public call live in the superclass.
        return super.loadValidatedLicense(productNo, activationFileFullPath, licenseFullPath, productId,
                licenseServerBaseUrl, supportedFeatures, disabledChecks);
    }

    /**
     * Specifically call the server for a validation, i.e. this will call the server immediately
     * to revalidate the license.
     *
     * @param productNo
     *        The product number.
     * @param activationFileFullPath
     *        The path to the cach file (network uncached place with product
     *        specifc rights!).
     * @param licenseFullPath
     *        The path to the license storage (network cached place with global
     *        access rights).
     * @param productId
     *        Custom product instance no. You can use a host name e.g. or an id
     *        of your choice.
     * @param licenseServerBaseUrl
     *        The base URL of the license server.
     * @param supportedFeatures
     *        All product features which are requested.
     * @param disabledChecks
     *        Specify which checks to be disabled.
     * @return The license values.
     * @throws ProductNotLicensedException
     *         Any exception which will prohibit when the service should not work.
     *         The name of the exception indicates what's wrong.
     * @throws LicenseFileCorruptedException
     *         When the file could not be parsed. If thrown, delete
     *         the file and try again.
     */
    public Map<String, Object> reloadValidatedLicense(final String productNo,
                                                      final String activationFileFullPath,
                                                      final String licenseFullPath,
                                                      final String productId,
                                                      final String licenseServerBaseUrl,
                                                      final Map<String, Object> supportedFeatures,
                                                      final List<String> disabledChecks)
        throws ProductNotLicensedException, LicenseFileCorruptedException, BadFeelingException
    {
        // Takes the same arguments as loadValidatedLicense. Per its contract it contacts the
        // license server at once rather than relying on stored license data, so each call involves
        // a server request. Any exception from the superclass reaches the caller unchanged.
        return super.reloadValidatedLicense(productNo, activationFileFullPath, licenseFullPath, productId,
                licenseServerBaseUrl, supportedFeatures, disabledChecks);
    }

    /**
     * Execute the offline licensing on a product and return the license values.
     *
     * @param licenseDirectory
     *        The directory in which the license file to be processed must be
     *        located.
     * @param supportedFeatures
     *        All product features which are requested.
     * @param disabledChecks
     *        Specify which checks to be disabled.
     * @return The license values.
     * @throws ProductNotLicensedException
     *         Any exception which will prohibit when the service should not work.
     *         The name of the exception indicates what's wrong.
     * @throws LicenseFileCorruptedException
     *         When the file could not be parsed. If thrown, delete
     *         the file and try again.
     */
    public Map<String, Object> loadValidatedLicenseOffline(final String licenseDirectory,
                                                           final Map<String, Object> supportedFeatures,
                                                           final List<String> disabledChecks)
        throws ProductNotLicensedException, LicenseFileCorruptedException, NoSuchFileException, BadFeelingException
    {
        // Needs no product number or server URL; only the license directory is used. Unlike the
        // online variants, it also declares NoSuchFileException, which propagates to the caller
        // unchanged, so callers must handle a missing file separately from a corrupted one.
        return super.loadValidatedLicenseOffline(licenseDirectory, supportedFeatures, disabledChecks);
    }

    /**
     * Checks if the specified license file exists.
     *
     * @param offlineLicensesDirectory
     *        The path to the place where the offline product licenses are stored.
     * @param productNo
     *        The product no.
     * @return True when a license file exists.
     */
    public boolean licenseFileExists(final String offlineLicensesDirectory,
                                     final String productNo)
    {
        // Only reports whether a file exists; its content is neither read nor validated here.
        return super.licenseFileExists(offlineLicensesDirectory, productNo);
    }

    /**
     * Writes the license file to the specified location.
     * DO NOT CALL THIS AUTONOMOUSLY WITHOUT A GOOD REASON IN CONTEXT OF LICENSING.
     *
     * @param offlineLicensesDirectory
     *        The path to the place where the validated offline product licenses are stored.
     * @param productNo
     *        The product no.
     * @param cipherText
     *        The license file content as read from the web service.
     */
    public void writeLicenseFile(final String offlineLicensesDirectory,
                                 final String productNo,
                                 final byte[] cipherText)
        throws IOException
    {
        // cipherText should be the content exactly as returned by the web service. Any IOException
        // from writing propagates unchanged to the caller.
        super.writeLicenseFile(offlineLicensesDirectory, productNo, cipherText);
    }

}
