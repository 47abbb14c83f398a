/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.runtime.functions.lang.variables;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.VariableScope;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a variable of the host's in-memory variable store, kept per scope and module.
 */
public class GetVariableValue2 implements IBaseExecutable {

    static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    public VariableScope scope;
    public String name;
    public Object value;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        value = VALUES.get(key(context, scope, name));
    }

    static String key(IRuntimeEnvironment context, VariableScope scope, String name) {
        return scope + "/" + context.getInvocationInfo().getModule().getId() + "/" + name;
    }
}
