/*
 * Holds the product number and hardware ID of a refresh message, read through getters only; the
 * empty constructor leaves both fields null.
 */
package com.obmelix.license.proxy.commons.api.model;

public class RefreshRequest {

    private String productNo;
    private String hardwareId;

    public RefreshRequest() {
    }

    public RefreshRequest(String productNo, String hardwareId) {
        this.productNo = productNo;
        this.hardwareId = hardwareId;
    }

    public String getProductNo() {
        return productNo;
    }

    public String getHardwareId() {
        return hardwareId;
    }

}
