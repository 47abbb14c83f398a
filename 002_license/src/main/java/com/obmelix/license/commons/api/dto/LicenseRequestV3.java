package com.obmelix.license.commons.api.dto;

/**
 * Adds a hardware id to the base request fields.
 */
public class LicenseRequestV3 extends LicenseRequest {

	private String hardwareId;

	public String getHardwareId() {
		return hardwareId;
	}
	public void setHardwareId(String hardwareId) {
		this.hardwareId = hardwareId;
	}
}
