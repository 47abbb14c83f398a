/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.model;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * One configured instance of a module. Changes are logged.
 */
public class ModuleInstance {

    private final String id;
    private final Module module;
    private final Log log;
    private final Map<String, String> inputValues = new HashMap<>();
    private String name;
    private boolean disabled;

    public ModuleInstance(String id, Module module, Log log) {
        this.id = id;
        this.module = module;
        this.log = log;
    }

    public String getId() {
        return id;
    }

    public Module getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        log.info(String.format("Module instance %s: name set to '%s'", id, name));
        this.name = name;
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        log.info(String.format("Module instance %s: %s", id, disabled ? "disabled" : "enabled"));
        this.disabled = disabled;
    }

    public String getInputValue(String name) {
        return inputValues.get(name);
    }

    public void setInputValue(String name, String value, boolean valueByReference) {
        log.info(String.format("Module instance %s: input %s set to '%s'", id, name, value));
        inputValues.put(name, value);
    }
}
