/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.runtime;

import de.starface.core.component.StarfaceComponentProvider;

import java.io.File;

import org.apache.commons.logging.Log;

/**
 * What the host hands a function while it runs.
 */
public interface IRuntimeEnvironment {

    Log getLog();

    InvocationInfo getInvocationInfo();

    StarfaceComponentProvider provider();

    /**
     * Resolves a file resource by name in the host's resource folder.
     */
    File findResourceFile(String name);
}
