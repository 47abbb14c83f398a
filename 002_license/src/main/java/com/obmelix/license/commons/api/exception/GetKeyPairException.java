/*
 * Checked exception type with no added fields or methods; its constructors pass their arguments
 * straight to Exception.
 */
package com.obmelix.license.commons.api.exception;

public class GetKeyPairException extends Exception {

    public GetKeyPairException() {
    }

    public GetKeyPairException(String message) {
        super(message);
    }

    public GetKeyPairException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, the message becomes the cause's toString, or null when the cause is null.
     */
    public GetKeyPairException(Throwable cause) {
        super(cause);
    }

    public GetKeyPairException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
