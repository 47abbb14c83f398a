/*
 * A checked exception that extends Exception directly, separate from the
 * ProductNotLicensedException tree; each constructor forwards its arguments to Exception.
 */
package com.obmelix.license.client.api.exception;

public class LicenseMapNotFoundException extends Exception {

  public LicenseMapNotFoundException() {
    super();
  }

  public LicenseMapNotFoundException(String message) {
    super(message);
  }

  public LicenseMapNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }

  public LicenseMapNotFoundException(Throwable cause) {
    super(cause);
  }

  public LicenseMapNotFoundException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

}
