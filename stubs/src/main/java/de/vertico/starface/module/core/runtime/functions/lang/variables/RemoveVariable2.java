/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.runtime.functions.lang.variables;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.VariableScope;

public class RemoveVariable2 implements IBaseExecutable {

    public VariableScope scope;
    public String name;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        GetVariableValue2.VALUES.remove(GetVariableValue2.key(context, scope, name));
    }
}
