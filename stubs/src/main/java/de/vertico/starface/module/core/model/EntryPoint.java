/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.model;

/**
 * An entry point of a module. In the stand-in it is named by its function's class name, and that
 * name is its id too.
 */
public class EntryPoint {

    private final String id;

    public EntryPoint(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
