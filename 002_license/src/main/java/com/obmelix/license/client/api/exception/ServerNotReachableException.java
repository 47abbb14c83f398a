/*
 * A checked exception below the abstract ProductNotLicensedException that adds no state; each
 * constructor forwards its arguments to that base class.
 */
package com.obmelix.license.client.api.exception;

public class ServerNotReachableException extends ProductNotLicensedException {

  public ServerNotReachableException() {
    super();
  }

  public ServerNotReachableException(String message) {
    super(message);
  }

  public ServerNotReachableException(String message, Throwable cause) {
    super(message, cause);
  }

  public ServerNotReachableException(Throwable cause) {
    super(cause);
  }

  public ServerNotReachableException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

}
