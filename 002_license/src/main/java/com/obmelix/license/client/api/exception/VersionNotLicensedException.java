/*
 * A checked exception below the abstract ProductNotLicensedException that can carry the version in
 * use and the licensed version as strings, filled in through setters.
 */
package com.obmelix.license.client.api.exception;

public class VersionNotLicensedException extends ProductNotLicensedException {

  /**
   * Both version strings stay null until their setters are called, since no constructor takes
   * them.
   */
  private String usedVersion;
  private String licensedVersion;

  public VersionNotLicensedException() {
    super();
  }

  public VersionNotLicensedException(String message) {
    super(message);
  }

  public VersionNotLicensedException(String message, Throwable cause) {
    super(message, cause);
  }

  public VersionNotLicensedException(Throwable cause) {
    super(cause);
  }

  public VersionNotLicensedException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public String getUsedVersion() {
    return usedVersion;
  }

  public void setUsedVersion(final String usedVersion) {
    this.usedVersion = usedVersion;
  }

  public String getLicensedVersion() {
    return licensedVersion;
  }

  public void setLicensedVersion(final String licensedVersion) {
    this.licensedVersion = licensedVersion;
  }

}
