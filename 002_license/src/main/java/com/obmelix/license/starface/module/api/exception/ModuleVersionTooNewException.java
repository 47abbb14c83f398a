/*
 * Concrete version-mismatch exception that, besides the usual message and cause, carries two
 * optional strings for the module version and the platform version, which are set through setters
 * after construction.
 */
package com.obmelix.license.starface.module.api.exception;

public class ModuleVersionTooNewException extends IncompatibleModuleVersionException {

    /**
     * Both fields stay null unless a setter is called, because no constructor fills them, so a
     * catcher must check for null before showing them.
     */
    private String moduleVersion;
    private String starfaceVersion;

    public ModuleVersionTooNewException() {
    }

    public ModuleVersionTooNewException(String message) {
        super(message);
    }

    public ModuleVersionTooNewException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public ModuleVersionTooNewException(Throwable throwable) {
        super(throwable);
    }

    public ModuleVersionTooNewException(String message, Throwable throwable, boolean enableSuppression,
                                        boolean writableStackTrace) {
        super(message, throwable, enableSuppression, writableStackTrace);
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    /**
     * The setters return void, so the values are set in separate statements after new and before
     * throw.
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
