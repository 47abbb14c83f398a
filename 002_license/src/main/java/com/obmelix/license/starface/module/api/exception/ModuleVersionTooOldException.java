/*
 * Concrete version-mismatch exception for the opposite case to ModuleVersionTooNewException, with
 * the same two mutable version strings and no logic of its own beyond its constructors.
 */
package com.obmelix.license.starface.module.api.exception;

public class ModuleVersionTooOldException extends IncompatibleModuleVersionException {

    /**
     * No constructor sets this or starfaceVersion, so both are null until their setters run and a
     * handler has to allow for that.
     */
    private String moduleVersion;
    private String starfaceVersion;

    public ModuleVersionTooOldException() {
    }

    public ModuleVersionTooOldException(String message) {
        super(message);
    }

    public ModuleVersionTooOldException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public ModuleVersionTooOldException(Throwable throwable) {
        super(throwable);
    }

    public ModuleVersionTooOldException(String message, Throwable throwable, boolean enableSuppression,
                                        boolean writableStackTrace) {
        super(message, throwable, enableSuppression, writableStackTrace);
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    /**
     * Mutable after construction, so any code holding the exception can change the reported
     * version before it is read.
     */
    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    public String getStarfaceVersion() {
        return starfaceVersion;
    }

    public void setStarfaceVersion(String starfaceVersion) {
        this.starfaceVersion = starfaceVersion;
    }

}
