/*
 * Raised by StarfaceVersionValidator when the minStarfaceVersions bound for the module version
 * fails, after it has filled in both version fields.
 */
package com.obmelix.license.starface.module.api.exception;

public class ModuleVersionTooNewException extends IncompatibleModuleVersionException {

    /**
     * Both fields stay null unless their setters are called, since no constructor fills them, so
     * code reading them from a caught exception must allow for null.
     */
    private String moduleVersion;
    private String starfaceVersion;

    public ModuleVersionTooNewException() {
        super();
    }

    public ModuleVersionTooNewException(String message) {
        super(message);
    }

    public ModuleVersionTooNewException(String message, Throwable cause) {
        super(message, cause);
    }

    public ModuleVersionTooNewException(Throwable cause) {
        super(cause);
    }

    public ModuleVersionTooNewException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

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
