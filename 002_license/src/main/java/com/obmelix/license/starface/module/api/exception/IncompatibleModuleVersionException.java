/*
 * Abstract base shared by the too-new and too-old version exceptions; because it extends
 * ProductNotLicensedException, a catch of that type also catches both subclasses.
 */
package com.obmelix.license.starface.module.api.exception;

import com.obmelix.license.client.api.exception.ProductNotLicensedException;

/**
 * Being abstract, it cannot be thrown directly; code throws a concrete subclass and can catch this
 * type to handle either version mismatch.
 */
public abstract class IncompatibleModuleVersionException extends ProductNotLicensedException {

    public IncompatibleModuleVersionException() {
    }

    public IncompatibleModuleVersionException(String message) {
        super(message);
    }

    public IncompatibleModuleVersionException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public IncompatibleModuleVersionException(Throwable throwable) {
        super(throwable);
    }

    public IncompatibleModuleVersionException(String message, Throwable throwable, boolean enableSuppression,
                                              boolean writableStackTrace) {
        super(message, throwable, enableSuppression, writableStackTrace);
    }

}
