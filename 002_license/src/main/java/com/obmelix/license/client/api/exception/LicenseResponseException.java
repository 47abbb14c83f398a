/*
 * A checked exception that extends Exception directly and adds no fields; constructors pass
 * message, cause and flags straight to Exception.
 */
package com.obmelix.license.client.api.exception;

public class LicenseResponseException extends Exception {

  public LicenseResponseException() {
    super();
  }

  public LicenseResponseException(String message) {
    super(message);
  }

  public LicenseResponseException(String message, Throwable cause) {
    super(message, cause);
  }

  public LicenseResponseException(Throwable cause) {
    super(cause);
  }

  public LicenseResponseException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

}
