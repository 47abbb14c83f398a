/*
 * A checked exception that extends Exception directly, outside the ProductNotLicensedException
 * tree; each constructor forwards its message, cause and flags unchanged to Exception.
 */
package com.obmelix.license.client.api.exception;

public class DecryptionException extends Exception {

  public DecryptionException() {
    super();
  }

  public DecryptionException(String message) {
    super(message);
  }

  public DecryptionException(String message, Throwable cause) {
    super(message, cause);
  }

  public DecryptionException(Throwable cause) {
    super(cause);
  }

  public DecryptionException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

}
