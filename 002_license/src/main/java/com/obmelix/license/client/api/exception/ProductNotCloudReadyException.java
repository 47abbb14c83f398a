/*
 * A checked exception below the abstract ProductNotLicensedException and the parent of
 * FeatureNotCloudReadyException, so catching it also catches that feature-level subclass.
 */
package com.obmelix.license.client.api.exception;

public class ProductNotCloudReadyException extends ProductNotLicensedException {

  public ProductNotCloudReadyException() {
    super();
  }

  public ProductNotCloudReadyException(String message) {
    super(message);
  }

  public ProductNotCloudReadyException(String message, Throwable cause) {
    super(message, cause);
  }

  public ProductNotCloudReadyException(Throwable cause) {
    super(cause);
  }

  public ProductNotCloudReadyException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

}
