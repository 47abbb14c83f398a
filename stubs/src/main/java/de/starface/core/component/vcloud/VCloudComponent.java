/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.starface.core.component.vcloud;

public class VCloudComponent {

    /**
     * Whether the host runs in the cloud, set with -Dstarface.cloud.
     */
    public boolean isEnabled() {
        return Boolean.getBoolean("starface.cloud");
    }
}
