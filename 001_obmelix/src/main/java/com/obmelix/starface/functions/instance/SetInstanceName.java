/*
 * Renames the module instance that invoked this function to the input string.
 */
package com.obmelix.starface.functions.instance;

import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;

@Function
public class SetInstanceName
        implements IBaseExecutable
{
    @InputVar( type = VariableType.STRING )
    public String name;

    @Override
    public void execute( IRuntimeEnvironment context ) throws Exception
    {
        final ModuleInstance instance = context.getInvocationInfo().getModuleInstance();

        // The name is set directly on the instance object from the invocation info, with no
        // registry update call here. A null input is passed on as is.
        instance.setName( this.name );
    }
}
