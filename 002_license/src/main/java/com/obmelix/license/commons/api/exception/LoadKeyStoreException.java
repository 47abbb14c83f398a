/*
 * Checked exception that adds nothing beyond Exception; the constructors pass on message, cause
 * and the suppression and stack-trace flags unchanged.
 */
package com.obmelix.license.commons.api.exception;

public class LoadKeyStoreException extends Exception {

    public LoadKeyStoreException() {
    }

    public LoadKeyStoreException(String message) {
        super(message);
    }

    /**
     * Keeps the given message rather than deriving one from the cause.
     */
    public LoadKeyStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public LoadKeyStoreException(Throwable cause) {
        super(cause);
    }

    public LoadKeyStoreException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
