/*
 * Checked exception holding only what Exception holds; each constructor passes its arguments
 * straight through, so callers must catch or declare it.
 */
package com.obmelix.license.commons.api.exception;

public class NoSecretKeyException extends Exception {

    public NoSecretKeyException() {
    }

    public NoSecretKeyException(String message) {
        super(message);
    }

    public NoSecretKeyException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoSecretKeyException(Throwable cause) {
        super(cause);
    }

    /**
     * With enableSuppression false, later addSuppressed calls are ignored.
     */
    public NoSecretKeyException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
