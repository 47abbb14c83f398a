/*
 * Exposes LicenseLoader's loading and storing methods from the api package. Each override passes
 * its arguments unchanged to the superclass, so results, thrown exceptions, server calls and the
 * on-disk file layout are exactly those of LicenseLoader.
 */
package com.obmelix.license.client.api.component;

import com.obmelix.license.client.a.LicenseLoader;
import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.client.api.exception.ProductNotLicensedException;
import com.obmelix.license.commons.api.component.SymmetricEncryptionComponent;

import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.List;
import java.util.Map;

public class LicenseComponent extends LicenseLoader {

    /**
     * The arguments go straight to LicenseLoader, which also registers Bouncy Castle as a security
     * provider.
     */
    public LicenseComponent(SymmetricEncryptionComponent symmetricEncryptionComponent,
                            ValidationComponent validationComponent, String decryptionPassword) {
        super(symmetricEncryptionComponent, validationComponent, decryptionPassword);
    }

    @Override
    public Map<String, Object> loadValidatedLicense(String userAgent, String webserviceUrl,
                                                    String customerIdentifier, String licenseDirectory,
                                                    Map<String, Object> product, List<String> officialLicenseFileSignatures)
        throws ProductNotLicensedException, BadFeelingException {
        return super.loadValidatedLicense(userAgent, webserviceUrl, customerIdentifier, licenseDirectory,
            product, officialLicenseFileSignatures);
    }

    @Override
    public Map<String, Object> reloadValidatedLicense(String userAgent, String webserviceUrl,
                                                      String customerIdentifier, String licenseDirectory,
                                                      Map<String, Object> product, List<String> officialLicenseFileSignatures)
        throws ProductNotLicensedException, BadFeelingException {
        return super.reloadValidatedLicense(userAgent, webserviceUrl, customerIdentifier, licenseDirectory,
            product, officialLicenseFileSignatures);
    }

    /**
     * Callers get NoSuchFileException when no license has been stored yet, and offline use can
     * handle that case separately from a broken file.
     */
    @Override
    public Map<String, Object> loadValidatedLicenseOffline(String licenseDirectory,
                                                           Map<String, Object> product, List<String> officialLicenseFileSignatures)
        throws ProductNotLicensedException, BadFeelingException, NoSuchFileException {
        return super.loadValidatedLicenseOffline(licenseDirectory, product, officialLicenseFileSignatures);
    }

    /**
     * Lets callers store encrypted license bytes in the same hashed file that the load methods
     * read.
     */
    @Override
    public void writeLicenseFile(String licenseDirectory, String productNo, byte[] encrypted) throws IOException {
        super.writeLicenseFile(licenseDirectory, productNo, encrypted);
    }
}
