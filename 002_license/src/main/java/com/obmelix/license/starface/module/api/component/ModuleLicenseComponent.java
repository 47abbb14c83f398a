/*
 * Thin adapter around the client LicenseComponent. The constructor wires it with a symmetric
 * encryption component, a module validation component and this host's hashed hardware ID. Each
 * public method then forwards to it and adds the fixed user agent, license server address and
 * license directory, so callers supply only product-specific values.
 */
package com.obmelix.license.starface.module.api.component;

import com.obmelix.license.client.api.component.LicenseComponent;
import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.client.api.exception.LicenseFileCorruptedException;
import com.obmelix.license.client.api.exception.ProductNotLicensedException;
import com.obmelix.license.commons.api.component.SymmetricEncryptionComponent;
import com.obmelix.license.starface.module.bean.ModuleValidationComponent;

import java.io.IOException;
import java.net.SocketException;
import java.nio.file.NoSuchFileException;
import java.util.List;
import java.util.Map;

public class ModuleLicenseComponent {
    
    /**
     * Only the two online load methods send this URL and the user agent below.
     */
    private final static String LICENSE_URL = "https://olm.o-byte.com/api/license/v4";
    private final static String USER_AGENT = "o-byte.com STARFACE module";
    /**
     * All five delegating methods pass this same directory to the wrapped component.
     */
    private final static String LICENSE_DIR = "/var/tmp";
    
    private final LicenseComponent lc;

    public ModuleLicenseComponent() throws BadFeelingException {
        try {
            // The hardware ID is computed once here, so network interfaces added later do not
            // change it for this instance; a SocketException from listing the interfaces is
            // rethrown as BadFeelingException.
            lc = new LicenseComponent(new SymmetricEncryptionComponent(), new ModuleValidationComponent(),
                    new HardwareIdComponent().getHardwareId());
        } catch (SocketException e) {
            throw new BadFeelingException(e);
        }
    }
    
    public Map<String, Object> loadValidatedLicense(final String identifier, final String licensee,
            Map<String, Object> actualValues, List<String> ignoreChecks) throws ProductNotLicensedException,
            LicenseFileCorruptedException, BadFeelingException {
        return lc.loadValidatedLicense(USER_AGENT, LICENSE_URL, identifier, licensee, LICENSE_DIR, actualValues,
                ignoreChecks);
    }

    public Map<String, Object> reloadValidatedLicense(final String identifier, final String licensee,
            Map<String, Object> actualValues, List<String> ignoreChecks) throws ProductNotLicensedException,
            LicenseFileCorruptedException, BadFeelingException {
        return lc.reloadValidatedLicense(USER_AGENT, LICENSE_URL, identifier, licensee, LICENSE_DIR, actualValues,
                ignoreChecks);
    }
    
    /**
     * Unlike the two methods above, it takes no identifier, licensee or server details, only the
     * directory, and it may also throw NoSuchFileException.
     */
    public Map<String, Object> loadValidatedLicenseOffline(Map<String, Object> actualValues, List<String> ignoreChecks)
            throws ProductNotLicensedException, LicenseFileCorruptedException, NoSuchFileException, BadFeelingException {
        return lc.loadValidatedLicenseOffline(LICENSE_DIR, actualValues, ignoreChecks);
    }
    
    public boolean licenseFileExists(String productNo) {
        return lc.licenseFileExists(LICENSE_DIR, productNo);
    }
    
    public void writeLicenseFile(String productNo, byte[] encryptedLicense) throws IOException {
        lc.writeLicenseFile(LICENSE_DIR, productNo, encryptedLicense);
    }

}
