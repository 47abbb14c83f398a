/*
 * A checked exception below the abstract ProductNotLicensedException that can carry a LocalDate;
 * constructors only forward message and cause to the base class.
 */
package com.obmelix.license.client.api.exception;

import java.time.LocalDate;

public class LicenseExpiredException extends ProductNotLicensedException {

  /**
   * Null until setExpiryDate is called, since no constructor takes a date.
   */
  private LocalDate expiryDate;

  public LicenseExpiredException() {
    super();
  }

  public LicenseExpiredException(String message) {
    super(message);
  }

  public LicenseExpiredException(String message, Throwable cause) {
    super(message, cause);
  }

  public LicenseExpiredException(Throwable cause) {
    super(cause);
  }

  public LicenseExpiredException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public LocalDate getExpiryDate() {
    return expiryDate;
  }

  public void setExpiryDate(final LocalDate expiryDate) {
    this.expiryDate = expiryDate;
  }

}
