/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.model;

/**
 * A module as the host knows it. Every input variable name is declared, and every function class
 * of the module is an entry point named by its class name.
 */
public class Module {

    private final String id;
    private final String name;
    private final String vendor;

    public Module(String id, String name, String vendor) {
        this.id = id;
        this.name = name;
        this.vendor = vendor;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVendor() {
        return vendor;
    }

    public Variable getInputVar(String name) {
        return new Variable();
    }

    public EntryPoint getEntryPointByName(String name) {
        return new EntryPoint(name);
    }
}
