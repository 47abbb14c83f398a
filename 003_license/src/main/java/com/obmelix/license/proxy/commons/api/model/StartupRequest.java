/*
 * Holds what a startup message carries: product number, product version, features and hardware ID,
 * all as strings. The empty constructor leaves them null, and the getters only read them.
 */
package com.obmelix.license.proxy.commons.api.model;

public class StartupRequest {

    private String productNo;
    private String productVersion;
    /**
     * Features arrive as one string here, unlike the string list in Response.
     */
    private String productFeatures;
    private String hardwareId;

    public StartupRequest() {
    }

    public StartupRequest(String productNo, String productVersion, String productFeatures, String hardwareId) {
        this.productNo = productNo;
        this.productVersion = productVersion;
        this.productFeatures = productFeatures;
        this.hardwareId = hardwareId;
    }

    public String getProductNo() {
        return productNo;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getProductFeatures() {
        return productFeatures;
    }

    public String getHardwareId() {
        return hardwareId;
    }

}
