/*
 * A checked exception below the abstract ProductNotLicensedException that adds no state, so a
 * handler for that base type catches it alongside its sibling exceptions.
 */
package com.obmelix.license.client.api.exception;

public class LicenseServerResponseException extends ProductNotLicensedException {

  public LicenseServerResponseException() {
    super();
  }

  public LicenseServerResponseException(String message) {
    super(message);
  }

  public LicenseServerResponseException(String message, Throwable cause) {
    super(message, cause);
  }

  public LicenseServerResponseException(Throwable cause) {
    super(cause);
  }

  public LicenseServerResponseException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

}
