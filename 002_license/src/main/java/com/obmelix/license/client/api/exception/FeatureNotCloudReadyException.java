/*
 * A checked exception below ProductNotCloudReadyException and so also below the abstract
 * ProductNotLicensedException, which means a handler for either base type catches it; it adds one
 * feature string.
 */
package com.obmelix.license.client.api.exception;

public class FeatureNotCloudReadyException extends ProductNotCloudReadyException {

  /**
   * No constructor sets this; it stays null until setFeature is called on the built exception.
   */
  private String feature;

  public FeatureNotCloudReadyException() {
    super();
  }

  public FeatureNotCloudReadyException(String message) {
    super(message);
  }

  public FeatureNotCloudReadyException(String message, Throwable cause) {
    super(message, cause);
  }

  public FeatureNotCloudReadyException(Throwable cause) {
    super(cause);
  }

  public FeatureNotCloudReadyException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public String getFeature() {
    return feature;
  }

  public void setFeature(final String feature) {
    this.feature = feature;
  }

}
