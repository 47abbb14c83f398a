/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.model;

/**
 * An input variable of a module.
 */
public class Variable {

    public boolean getValueByReference() {
        return false;
    }
}
