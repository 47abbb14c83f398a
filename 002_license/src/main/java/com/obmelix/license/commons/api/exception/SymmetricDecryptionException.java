/*
 * Checked exception with no state of its own; each of the five constructors hands its arguments
 * directly to the matching Exception constructor.
 */
package com.obmelix.license.commons.api.exception;

public class SymmetricDecryptionException extends Exception {

    public SymmetricDecryptionException() {
    }

    public SymmetricDecryptionException(String message) {
        super(message);
    }

    public SymmetricDecryptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public SymmetricDecryptionException(Throwable cause) {
        super(cause);
    }

    /**
     * A false writableStackTrace leaves the stack trace empty, which makes construction cheaper.
     */
    public SymmetricDecryptionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
