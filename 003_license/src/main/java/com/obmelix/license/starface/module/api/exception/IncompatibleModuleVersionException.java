/*
 * Common parent for module/STARFACE version mismatch failures. Extending
 * ProductNotLicensedException lets any caller catching that type also catch these, and each
 * constructor only passes its arguments to the superclass.
 */
package com.obmelix.license.starface.module.api.exception;

import com.obmelix.license.client.api.exception.ProductNotLicensedException;

public abstract class IncompatibleModuleVersionException extends ProductNotLicensedException {

    public IncompatibleModuleVersionException() {
        super();
    }

    public IncompatibleModuleVersionException(String message) {
        super(message);
    }

    public IncompatibleModuleVersionException(String message, Throwable cause) {
        super(message, cause);
    }

    public IncompatibleModuleVersionException(Throwable cause) {
        super(cause);
    }

    public IncompatibleModuleVersionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
