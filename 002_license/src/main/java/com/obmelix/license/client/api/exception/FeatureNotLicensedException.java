/*
 * A checked exception below the abstract ProductNotLicensedException, so a handler for that base
 * type catches it; it carries one extra feature string.
 */
package com.obmelix.license.client.api.exception;

public class FeatureNotLicensedException extends ProductNotLicensedException {

  /**
   * Set only through setFeature after construction; every constructor leaves it null.
   */
  private String feature;

  public FeatureNotLicensedException() {
    super();
  }

  public FeatureNotLicensedException(String message) {
    super(message);
  }

  public FeatureNotLicensedException(String message, Throwable cause) {
    super(message, cause);
  }

  public FeatureNotLicensedException(Throwable cause) {
    super(cause);
  }

  public FeatureNotLicensedException(String message, Throwable cause, boolean enableSuppression,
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
