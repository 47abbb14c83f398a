/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.runtime;

/**
 * Ends the current invocation of a module.
 */
public class ExitException extends Exception {

    private static final long serialVersionUID = 1L;
}
