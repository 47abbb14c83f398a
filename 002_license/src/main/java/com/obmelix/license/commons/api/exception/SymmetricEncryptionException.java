/*
 * Checked exception that only relays message, cause and flags to Exception; being checked rather
 * than a RuntimeException, it must be declared or caught.
 */
package com.obmelix.license.commons.api.exception;

public class SymmetricEncryptionException extends Exception {

    public SymmetricEncryptionException() {
    }

    public SymmetricEncryptionException(String message) {
        super(message);
    }

    public SymmetricEncryptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public SymmetricEncryptionException(Throwable cause) {
        super(cause);
    }

    /**
     * With enableSuppression false, suppressed exceptions added later are dropped.
     */
    public SymmetricEncryptionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
