/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.runtime.functions.lang.variables;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.VariableScope;

/**
 * Sets a variable of the host's variable store; null removes it.
 */
public class SetVariableValue2 implements IBaseExecutable {

    public VariableScope scope;
    public String name;
    public Object value;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        String key = GetVariableValue2.key(context, scope, name);
        if (value == null) {
            GetVariableValue2.VALUES.remove(key);
        } else {
            GetVariableValue2.VALUES.put(key, value);
        }
    }
}
