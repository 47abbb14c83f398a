/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.starface.license.manager;

/**
 * The host's own license: its hardware id (-Dstarface.hardwareId) and its server license key
 * (-Dstarface.licenseKey, none by default).
 */
public class LicenseComponent {

    public String getHardwareId() {
        return System.getProperty("starface.hardwareId", "stand-in-hardware-id");
    }

    public ServerLicense getServerLicense() {
        String key = System.getProperty("starface.licenseKey");
        return key == null ? null : new ServerLicense(key);
    }

    public static class ServerLicense {

        private final String licenseKey;

        public ServerLicense(String licenseKey) {
            this.licenseKey = licenseKey;
        }

        public String getLicenseKey() {
            return licenseKey;
        }
    }
}
