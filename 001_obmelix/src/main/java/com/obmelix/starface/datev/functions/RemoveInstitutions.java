/*
 * Removes the named institutions through the instance's ContactService and sets a boolean output
 * that tells whether the call completed. The input is an outer list whose first element must
 * itself be a list of strings, and only that element is used. An empty outer list or an injector
 * that is not up gives false without touching the service. A ContactServiceException becomes
 * false, while any other exception propagates.
 */
package com.obmelix.starface.datev.functions;

import com.obmelix.starface.datev.service.ContactService;
import com.obmelix.starface.datev.service.exception.ContactServiceException;
import com.obmelix.starface.dependency.DependencyInjector;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import java.util.List;
import java.util.UUID;

@Function
public class RemoveInstitutions
        implements IBaseExecutable
{
    /**
     * Wrapped input: for example [["A","B"]] passes A and B to the service, and any elements after
     * the first are ignored.
     */
    @InputVar( type = VariableType.LIST )
    public List<Object> institutions; //[[str,..]]

    @OutputVar( type = VariableType.BOOLEAN )
    public boolean success;


    @Override
    @SuppressWarnings( "unchecked" )
    public void execute( IRuntimeEnvironment context ) throws Exception
    {
        // Checked first so the get(0) call below cannot fail on an empty list.
        if ( this.institutions.isEmpty() )
        {
            this.success = false;
            return;
        }

        final UUID instanceId = UUID.fromString( context.getInvocationInfo().getModuleInstance().getId() );
        if ( !DependencyInjector.isUp( instanceId ) )
        {
            this.success = false;
            return;
        }

        final DependencyInjector dependencyInjector = DependencyInjector.getInstance( instanceId );

        try
        {
            // The runtime cast checks only that the element is a List, not its contents. A
            // non-List element throws a ClassCastException, which is not caught.
            final List<String> institutions = ( List<String> ) this.institutions.get( 0 );
            dependencyInjector.fetch( ContactService.class ).removeInstitutions( institutions );
            this.success = true;
        }
        catch ( ContactServiceException e )
        {
            this.success = false;
        }
    }
}
