package com.obmelix.license.commons.api.dto;

/**
 * The decrypted reply of the license server: the license file, base64 encoded.
 */
public class LicenseResponse {

	private String license;

	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
}
