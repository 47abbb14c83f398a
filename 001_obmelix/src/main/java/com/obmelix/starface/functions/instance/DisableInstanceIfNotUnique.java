/*
 * Keeps only one instance of the calling module active. It scans the registry's instances of the
 * same module, and if any other one is enabled it deactivates the calling instance. It then tries
 * to save that change, logs, and ends the run with an ExitException. If no other instance is
 * enabled, execute returns and the caller continues. The deactivation is made on the project
 * object from getInstance4Edit, which is why the save loop passes that same object to
 * updateModuleInstance.
 */
package com.obmelix.starface.functions.instance;

import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.ModuleInstanceProject;
import de.vertico.starface.module.core.runtime.ExitException;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;

import java.util.List;

@Function
public class DisableInstanceIfNotUnique
        implements IBaseExecutable
{
    @Override
    public void execute( IRuntimeEnvironment context ) throws Exception
    {
        final ModuleRegistry moduleRegistry = context.provider().fetch( ModuleRegistry.class );
        final Module module = context.getInvocationInfo().getModule();
        final ModuleInstance instance = context.getInvocationInfo().getModuleInstance();

        final List<ModuleInstance> instancesForThisModule = moduleRegistry.getInstances4Module( module.getId() );

        boolean otherInstanceIsActive = false;
        for ( ModuleInstance moduleInstance : instancesForThisModule )
        {
            // The calling instance is skipped by id, and the first other instance whose disabled
            // flag is false is enough to stop the scan.
            if ( !moduleInstance.getId().equals( instance.getId() ) && !moduleInstance.getDisabled() )
            {
                otherInstanceIsActive = true;
                break;
            }
        }


        if ( otherInstanceIsActive )
        {
            final ModuleInstanceProject moduleInstanceProject = moduleRegistry.getInstance4Edit( instance.getId() );
            // False switches the instance off in the project, but the change is saved only once
            // updateModuleInstance succeeds.
            moduleRegistry.activateModuleInstance( moduleInstanceProject, false );

            //retry saving the deactivated instance until the registry accepts it
            boolean saved = false;
            for ( int i = 0; i < 600; i++ )
            {
                try
                {
                    // This allows up to 600 tries 100 ms apart, about 60 seconds. A save that never
                    // succeeded is logged below.
                    Thread.sleep( 100 );
                    moduleRegistry.updateModuleInstance( moduleInstanceProject );
                    saved = true;
                }
                catch ( IllegalStateException e )
                {
                    // The registry signals a refused save with IllegalStateException, so the loop
                    // sleeps and tries again.
                    continue;
                }
                catch ( InterruptedException e )
                {
                    // An interrupted sleep ends the tries and keeps the thread's interrupt status.
                    Thread.currentThread().interrupt();
                }
                // Reached only after a successful save or an interrupt, and either one ends the
                // loop.
                break;
            }
            if ( !saved )
            {
                context.getLog().error( "Could not save the deactivated instance." );
            }

            context.getLog().error( "Another instance of this module is running. Exit." );
            // Thrown whether or not the save succeeded, so the current run stops in both cases.
            throw new ExitException();
        }
    }
}
