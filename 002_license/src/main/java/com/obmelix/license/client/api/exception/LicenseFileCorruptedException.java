/*
 * A checked exception that extends Exception directly, so it is not caught by a
 * ProductNotLicensedException handler; constructors forward their arguments unchanged.
 */
package com.obmelix.license.client.api.exception;

public class LicenseFileCorruptedException extends Exception {

  public LicenseFileCorruptedException() {
    super();
  }

  public LicenseFileCorruptedException(String message) {
    super(message);
  }

  public LicenseFileCorruptedException(String message, Throwable cause) {
    super(message, cause);
  }

  public LicenseFileCorruptedException(Throwable cause) {
    super(cause);
  }

  public LicenseFileCorruptedException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

}
