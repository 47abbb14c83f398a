package com.obmelix.starface.datev.service.exception;

/**
 * Thrown when a contact cannot be found, fetched, added or removed. The message names the cause,
 * e.g. the phone number that is unknown.
 */
public class ContactServiceException extends Exception {

    /**
     * unique id
     */
    private static final long serialVersionUID = 1L;

    public ContactServiceException(String message) {
        super(message);
    }

    public ContactServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
