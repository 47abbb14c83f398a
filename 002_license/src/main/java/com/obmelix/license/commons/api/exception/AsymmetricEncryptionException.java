/*
 * Checked exception that only forwards message, cause and flags to Exception and adds no state;
 * because it is checked, every method that throws it must declare it.
 */
package com.obmelix.license.commons.api.exception;

public class AsymmetricEncryptionException extends Exception {

    public AsymmetricEncryptionException() {
    }

    public AsymmetricEncryptionException(String message) {
        super(message);
    }

    public AsymmetricEncryptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public AsymmetricEncryptionException(Throwable cause) {
        super(cause);
    }

    public AsymmetricEncryptionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
