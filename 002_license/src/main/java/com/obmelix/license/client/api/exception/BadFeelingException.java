/*
 * A checked exception that extends Exception directly, so callers must declare or catch it; each
 * constructor passes its arguments unchanged to the matching Exception constructor.
 */
package com.obmelix.license.client.api.exception;

public class BadFeelingException extends Exception {

  public BadFeelingException() {
    super();
  }

  public BadFeelingException(String message) {
    super(message);
  }

  public BadFeelingException(String message, Throwable cause) {
    super(message, cause);
  }

  public BadFeelingException(Throwable cause) {
    super(cause);
  }

  public BadFeelingException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
