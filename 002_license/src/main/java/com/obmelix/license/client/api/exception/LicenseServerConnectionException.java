/*
 * A checked exception that extends Exception directly, so a ProductNotLicensedException handler
 * does not catch it; constructors forward their arguments unchanged.
 */
package com.obmelix.license.client.api.exception;

public class LicenseServerConnectionException extends Exception {

  public LicenseServerConnectionException() {
    super();
  }

  public LicenseServerConnectionException(String message) {
    super(message);
  }

  public LicenseServerConnectionException(String message, Throwable cause) {
    super(message, cause);
  }

  public LicenseServerConnectionException(Throwable cause) {
    super(cause);
  }

  public LicenseServerConnectionException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

}
