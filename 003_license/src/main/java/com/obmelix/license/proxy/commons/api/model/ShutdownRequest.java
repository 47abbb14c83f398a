/*
 * Holds the product number and hardware ID of a shutdown message, read through getters only; the
 * empty constructor leaves both fields null.
 */
package com.obmelix.license.proxy.commons.api.model;

public class ShutdownRequest {

    private String productNo;
    private String hardwareId;

    public ShutdownRequest() {
    }

    public ShutdownRequest(String productNo, String hardwareId) {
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
