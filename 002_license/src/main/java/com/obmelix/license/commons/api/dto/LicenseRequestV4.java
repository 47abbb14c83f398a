package com.obmelix.license.commons.api.dto;

/**
 * Adds a licensee name to the fields inherited from LicenseRequestV3.
 */
public class LicenseRequestV4 extends LicenseRequestV3 {

    private String licensee;
    
    public String getLicensee() {
        return licensee;
    }

    public void setLicensee(String licensee) {
        this.licensee = licensee;
    }

}
