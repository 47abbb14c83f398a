/*
 * Reports how many institutions were removed through the ContactService of the module instance
 * that runs this function. The instance id is parsed as a UUID and used to find that instance's
 * DependencyInjector. When the injector is not up, the service is never fetched and the result is
 * zero.
 */
package com.obmelix.starface.datev.functions;

import com.obmelix.starface.datev.service.ContactService;
import com.obmelix.starface.dependency.DependencyInjector;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import java.util.UUID;

@Function
public class RemoveAllInstitutions
        implements IBaseExecutable
{
    /**
     * Output variable for the calling module: 0 when the injector is down, otherwise the count
     * returned by the service.
     */
    @OutputVar( type = VariableType.NUMBER )
    public int deleted;


    @Override
    public void execute( IRuntimeEnvironment context ) throws Exception
    {
        // A malformed id makes UUID.fromString throw, and that exception escapes execute.
        final UUID instanceId = UUID.fromString( context.getInvocationInfo().getModuleInstance().getId() );
        if ( !DependencyInjector.isUp( instanceId ) )
        {
            this.deleted = 0;
            return;
        }

        final DependencyInjector dependencyInjector = DependencyInjector.getInstance( instanceId );
        this.deleted = dependencyInjector.fetch( ContactService.class ).removeAllInstitutions();
    }
}
