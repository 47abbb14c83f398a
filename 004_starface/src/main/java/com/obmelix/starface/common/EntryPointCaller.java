package com.obmelix.starface.common;

import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/**
 * EntryPointCaller is used to call entry points of the same .sfm module.
 *
 * {@link #EntryPointCaller(IRuntimeEnvironment)} initializes the EntryPointCaller.
 * {@link #callEntryPoint(String, Map)} calls another entry point of this module.
 */
public class EntryPointCaller {

    /**
     * the current module
     */
    private final Module module;
    /**
     * module instance id of current module
     */
    private final String instanceId;
    /**
     * the ModuleRegistry which is used for invoking entry points
     */
    private final ModuleRegistry registry;

    /**
     * Constructor of the EntryPointCaller.
     * This Constructor initializes the EntryPointCaller with the {@link Module} from the {@link IRuntimeEnvironment} context,
     * the module instance id and the {@link ModuleRegistry}
     *
     * @param context the {@link IRuntimeEnvironment} of the calling module
     */
    public EntryPointCaller(IRuntimeEnvironment context) {
        // Module and instance id are taken once, from the invocation that built this caller. Every
        // later call targets that same module instance.
        this.module = context.getInvocationInfo().getModule();
        this.instanceId = context.getInvocationInfo().getModuleInstance().getId();
        this.registry = context.provider().fetch(ModuleRegistry.class);
    }

    /**
     * callEntryPoint calls another entry point of this module.
     *
     * @see #callEntryPoint(String, Map)
     * @param entryPoint the name of the entry point to call
     * @return the entry point's return value
     */
    public Map<String, Object> callEntryPoint(String entryPoint) {
        // Equivalent to passing an empty parameter map.
        return callEntryPoint(entryPoint, null);
    }

    /**
     * callEntryPoint calls another entry point of this module.
     *
     * @param entryPoint the name of the entry point to call
     * @param params a Map of the passed parameters
     * @return the call result as a string-object map
     */
    public Map<String, Object> callEntryPoint(String entryPoint, Map<String, Object> params) {
        // A null map is replaced by an immutable empty map, so the registry always receives a
        // non-null map.
        if (params == null) {
            params = Collections.emptyMap();
        }
        // The entry point name is resolved to its id on every call. It must match an entry point
        // name of this module.
        return registry.callEntryPoint(instanceId, module.getEntryPointByName(entryPoint).getId(), params, false, null, null);
    }
}
