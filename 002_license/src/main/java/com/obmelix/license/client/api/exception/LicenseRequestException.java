/*
 * A checked exception that extends Exception directly and holds no extra state; each constructor
 * forwards its arguments to Exception.
 */
package com.obmelix.license.client.api.exception;

public class LicenseRequestException extends Exception {

  public LicenseRequestException() {
    super();
  }

  public LicenseRequestException(String message) {
    super(message);
  }

  public LicenseRequestException(String message, Throwable cause) {
    super(message, cause);
  }

  public LicenseRequestException(Throwable cause) {
    super(cause);
  }

  public LicenseRequestException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

}
