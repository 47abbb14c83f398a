/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface;

public class StarfaceReleaseInfo {

    /**
     * The host's version, set with -Dstarface.version.
     */
    public static String getVersion() {
        return System.getProperty("starface.version", "8.0.0.0");
    }
}
