/*
 * Mutable bean carrying a public key, product number and customer identifier as strings; none is
 * validated, and each stays null until set.
 */
package com.obmelix.license.commons.api.dto;

public class LicenseRequest {

	private String publicKey;
	private String productNumber;
	private String customerIdentifier;
	
	public String getPublicKey() {
		return publicKey;
	}
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
	public String getProductNumber() {
		return productNumber;
	}
	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
	}
	public String getCustomerIdentifier() {
		return customerIdentifier;
	}
	public void setCustomerIdentifier(String customerIdentifier) {
		this.customerIdentifier = customerIdentifier;
	}
}
