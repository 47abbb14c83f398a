/*
 * Checked exception with no fields of its own; each constructor forwards its arguments unchanged
 * to Exception, so callers must catch or declare it.
 */
package com.obmelix.license.commons.api.exception;

public class AsymmetricDecryptionException extends Exception {

    public AsymmetricDecryptionException() {
    }

    public AsymmetricDecryptionException(String message) {
        super(message);
    }

    public AsymmetricDecryptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public AsymmetricDecryptionException(Throwable cause) {
        super(cause);
    }

    /**
     * A false writableStackTrace skips recording the stack trace.
     */
    public AsymmetricDecryptionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
