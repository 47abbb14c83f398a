/*
 * A checked exception below the abstract ProductNotLicensedException that can carry two user
 * counts; constructors only forward message and cause, and the counts are filled in through
 * setters.
 */
package com.obmelix.license.client.api.exception;

public class MaxAllowedUsersException extends ProductNotLicensedException {

  /**
   * Both counts are plain ints, so they read 0 until their setters are called.
   */
  private int licensedUsers;
  private int requestedUsers;

  public MaxAllowedUsersException() {
    super();
  }

  public MaxAllowedUsersException(String message) {
    super(message);
  }

  public MaxAllowedUsersException(String message, Throwable cause) {
    super(message, cause);
  }

  public MaxAllowedUsersException(Throwable cause) {
    super(cause);
  }

  public MaxAllowedUsersException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public int getLicensedUsers() {
    return licensedUsers;
  }

  public void setLicensedUsers(final int licensedUsers) {
    this.licensedUsers = licensedUsers;
  }

  public int getRequestedUsers() {
    return requestedUsers;
  }

  public void setRequestedUsers(final int requestedUsers) {
    this.requestedUsers = requestedUsers;
  }

}
