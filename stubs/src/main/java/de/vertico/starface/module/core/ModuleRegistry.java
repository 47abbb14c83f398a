/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core;

import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.ModuleInstanceProject;
import de.vertico.starface.module.core.runtime.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The module instances the host holds.
 */
public class ModuleRegistry {

    private final Map<String, ModuleInstance> instances = new ConcurrentHashMap<>();

    public void addInstance(ModuleInstance instance) {
        instances.put(instance.getId(), instance);
    }

    public List<ModuleInstance> getInstances4Module(String moduleId) {
        List<ModuleInstance> result = new ArrayList<>();
        for (ModuleInstance instance : instances.values()) {
            if (instance.getModule().getId().equals(moduleId)) {
                result.add(instance);
            }
        }
        return result;
    }

    public ModuleInstanceProject getInstance4Edit(String instanceId) {
        return new ModuleInstanceProject(instances.get(instanceId));
    }

    public void activateModuleInstance(ModuleInstanceProject project, boolean active) {
        project.setActive(active);
    }

    /**
     * Applies the edited project to its instance.
     */
    public void updateModuleInstance(ModuleInstanceProject project) {
        project.getInstance().setDisabled(!project.isActive());
    }

    /**
     * Runs the entry point's function for the instance, with the params as inputs, and returns its
     * outputs. A function that fails is reported as an IllegalStateException.
     */
    public Map<String, Object> callEntryPoint(String instanceId, String entryPointId, Map<String, Object> params,
            boolean async, Object caller, Object callback) {
        ModuleInstance instance = instances.get(instanceId);
        try {
            return new RuntimeEnvironment(instance).call(entryPointId, params);
        } catch (Exception e) {
            throw new IllegalStateException(String.format("Entry point %s failed", entryPointId), e);
        }
    }
}
