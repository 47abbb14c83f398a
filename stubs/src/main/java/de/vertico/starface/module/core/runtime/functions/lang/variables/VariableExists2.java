/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.runtime.functions.lang.variables;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.VariableScope;

public class VariableExists2 implements IBaseExecutable {

    public VariableScope scope;
    public String name;
    public boolean exists;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        exists = GetVariableValue2.VALUES.containsKey(GetVariableValue2.key(context, scope, name));
    }
}
