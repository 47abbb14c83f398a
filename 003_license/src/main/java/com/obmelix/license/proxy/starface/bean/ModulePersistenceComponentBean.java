/*
 * Reads, writes, checks and removes named variables in the module runtime. Each operation builds a
 * runtime function object, fills in its scope and name (and value, for writes), executes it
 * against the stored IRuntimeEnvironment and, for reads, returns its output field. Every operation
 * also has an overload that uses Module scope. Exceptions from execute are discarded, so callers
 * get no signal that a call failed.
 */
package com.obmelix.license.proxy.starface.bean;

import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.VariableScope;
import de.vertico.starface.module.core.runtime.functions.lang.variables.GetVariableValue2;
import de.vertico.starface.module.core.runtime.functions.lang.variables.RemoveVariable2;
import de.vertico.starface.module.core.runtime.functions.lang.variables.SetVariableValue2;
import de.vertico.starface.module.core.runtime.functions.lang.variables.VariableExists2;

public class ModulePersistenceComponentBean {

    /**
     * Scope used by every overload that takes no scope argument.
     */
    private static final VariableScope DEFAULT_SCOPE = VariableScope.Module;

    private final IRuntimeEnvironment context;

    public ModulePersistenceComponentBean(IRuntimeEnvironment context) {
        this.context = context;
    }

    public boolean variableExists(String key) {
        return variableExists(key, DEFAULT_SCOPE);
    }

    public boolean variableExists(String key, VariableScope scope) {
        VariableExists2 function = new VariableExists2();
        function.scope = scope;
        function.name = key;

        // Any exception is swallowed here, and the method then returns whatever exists holds after
        // the call.
        try {
            function.execute(context);
        } catch (Exception e) {
            // Ignore
        }

        return function.exists;
    }

    public Object getVariableValue(String key) {
        return getVariableValue(key, DEFAULT_SCOPE);
    }

    public Object getVariableValue(String key, VariableScope scope) {
        GetVariableValue2 function = new GetVariableValue2();
        function.scope = scope;
        function.name = key;

        // On failure this still returns whatever value holds afterwards, so the caller cannot tell
        // a failed read from a successful one.
        try {
            function.execute(context);
        } catch (Exception e) {
            // Ignore
        }

        return function.value;
    }

    public void setVariableValue(String key, Object value) {
        setVariableValue(key, value, DEFAULT_SCOPE);
    }

    public void setVariableValue(String key, Object value, VariableScope scope) {
        SetVariableValue2 function = new SetVariableValue2();
        function.scope = scope;
        function.name = key;
        function.value = value;

        // A failed write is dropped silently. Only a later read shows whether it took effect.
        try {
            function.execute(context);
        } catch (Exception e) {
            // Ignore
        }
    }

    public void removeVariable(String key) {
        removeVariable(key, DEFAULT_SCOPE);
    }

    public void removeVariable(String key, VariableScope scope) {
        RemoveVariable2 function = new RemoveVariable2();
        function.scope = scope;
        function.name = key;

        try {
            function.execute(context);
        } catch (Exception e) {
            // Ignore
        }
    }
}
