/*
 * Abstract, so it is never thrown itself; it is the common checked parent that lets one catch
 * block handle the licence-check exceptions that extend it.
 */
package com.obmelix.license.client.api.exception;

public abstract class ProductNotLicensedException extends Exception {

  public ProductNotLicensedException() {
    super();
  }

  public ProductNotLicensedException(String message) {
    super(message);
  }

  public ProductNotLicensedException(String message, Throwable cause) {
    super(message, cause);
  }

  public ProductNotLicensedException(Throwable cause) {
    super(cause);
  }

  public ProductNotLicensedException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

}
