/*
 * Closes the dependency injector registered for this module instance, found by the instance id
 * read as a UUID. When no injector is running, for example before InitDI has run, it returns
 * without doing anything.
 */
package com.obmelix.starface.datev.functions;

import com.obmelix.starface.dependency.DependencyInjector;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;

import java.util.UUID;

@Function
public class CloseDI implements IBaseExecutable {

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {

        UUID uuid = UUID.fromString(context.getInvocationInfo().getModuleInstance().getId());
        if (!DependencyInjector.isUp(uuid)) {
            return;
        }
        DependencyInjector di = DependencyInjector.getInstance(uuid);
        di.close();
    }
}
