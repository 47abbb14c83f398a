/*
 * Wraps the client license component so module code can load, reload and offline-load licenses and
 * write license files without supplying the server address, user agent or storage directory, which
 * are fixed constants here. The hardware hash and the validator are bound once in the constructor.
 * Every call on one instance therefore uses the fingerprint taken at construction time.
 */
package com.obmelix.license.starface.module.api.component;

import com.obmelix.license.client.api.component.LicenseComponent;
import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.client.api.exception.ProductNotLicensedException;
import com.obmelix.license.commons.api.component.SymmetricEncryptionComponent;
import com.obmelix.license.starface.module.validation.StarfaceVersionValidator;

import java.io.IOException;
import java.net.SocketException;
import java.nio.file.NoSuchFileException;
import java.util.List;
import java.util.Map;

/**
 * Load and reload STARFACE module license:
 *
 * - Validate license signatures
 * - Validates license based on given validation rules
 * - Write license to disk
 *
 */
public class ModuleLicenseComponent {

    /* Constants !!! DO NOT TOUCH !!! */
    private static final String LICENSE_URL = "https://licensing.example/api/license/v3";
    private static final String USER_AGENT = "vendor.example STARFACE module";
    /**
     * Every method in this class hands this directory to the client component.
     */
    private static final String LICENSE_DIR = "/var/tmp";

    private final LicenseComponent lc;

    public ModuleLicenseComponent() throws BadFeelingException {
        try {
            // HardwareIdComponent is created and queried right here, so building this class needs
            // the STARFACE license component to be available. StarfaceVersionValidator demands
            // 'productVersion' and 'starfaceVersion' keys in any values map it is given.
            lc = new LicenseComponent(new SymmetricEncryptionComponent(), new StarfaceVersionValidator(), new HardwareIdComponent().getHardwareId());
        } catch (SocketException e) {
            // A failure to enumerate network interfaces is rethrown as BadFeelingException, the
            // only checked type this constructor declares.
            throw new BadFeelingException(e);
        }
    }

    public Map<String, Object> loadValidatedLicense(final String licenseFilename,
                                                    final Map<String, Object> values,
                                                    final List<String> ignoredConstraints)
            throws ProductNotLicensedException, BadFeelingException {

        return lc.loadValidatedLicense(USER_AGENT, LICENSE_URL, licenseFilename, LICENSE_DIR, values, ignoredConstraints);
    }

    public Map<String, Object> reloadValidatedLicense(final String licenseFilename,
                                                      final Map<String, Object> values,
                                                      final List<String> ignoredConstraints)
            throws ProductNotLicensedException, BadFeelingException {

        return lc.reloadValidatedLicense(USER_AGENT, LICENSE_URL, licenseFilename, LICENSE_DIR, values, ignoredConstraints);
    }

    public Map<String, Object> loadValidatedLicenseOffline(final Map<String, Object> values,
                                                           final List<String> ignoredConstraints)
            throws ProductNotLicensedException, BadFeelingException, NoSuchFileException {
        // Unlike the two methods above, this one takes no file name, URL or user agent; only the
        // fixed directory is forwarded.
        return lc.loadValidatedLicenseOffline(LICENSE_DIR, values, ignoredConstraints);
    }

    public void writeLicenseFile(final String licenseFilename,
                                 final byte[] bytes)
            throws IOException {
        lc.writeLicenseFile(LICENSE_DIR, licenseFilename, bytes);
    }
}
