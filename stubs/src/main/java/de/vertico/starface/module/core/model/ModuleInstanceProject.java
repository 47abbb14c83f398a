/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.model;

/**
 * A module instance opened for editing; the registry applies it on update.
 */
public class ModuleInstanceProject {

    private final ModuleInstance instance;
    private boolean active;

    public ModuleInstanceProject(ModuleInstance instance) {
        this.instance = instance;
        this.active = !instance.getDisabled();
    }

    public ModuleInstance getInstance() {
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
