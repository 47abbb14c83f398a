/*
 * Checked exception whose five constructors match those of Exception one to one, so message and
 * cause behave as in the standard class.
 */
package com.obmelix.license.commons.api.exception;

public class GenerateSecretKeyException extends Exception {

    /**
     * Leaves both message and cause null.
     */
    public GenerateSecretKeyException() {
    }

    public GenerateSecretKeyException(String message) {
        super(message);
    }

    public GenerateSecretKeyException(String message, Throwable cause) {
        super(message, cause);
    }

    public GenerateSecretKeyException(Throwable cause) {
        super(cause);
    }

    public GenerateSecretKeyException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
