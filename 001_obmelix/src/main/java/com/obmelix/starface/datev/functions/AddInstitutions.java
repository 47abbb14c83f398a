/*
 * Adds the institutions from the input map through the ContactService of this module instance's
 * dependency injector and reports the outcome in success. The injector is found by the instance id
 * read as a UUID and must already be running, which InitDI sets up. Otherwise success is false and
 * nothing is added.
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

import java.util.Map;
import java.util.UUID;

@Function
public class AddInstitutions implements IBaseExecutable {

    @InputVar(type = VariableType.MAP)
    public Map<String, String> institutions;

    @OutputVar(type = VariableType.BOOLEAN)
    public boolean success;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {

        // The module instance id must be a valid UUID string, or UUID.fromString throws
        // IllegalArgumentException.
        UUID uuid = UUID.fromString(context.getInvocationInfo().getModuleInstance().getId());
        if (!DependencyInjector.isUp(uuid)) {
            success = false;
            return;
        }
        DependencyInjector di = DependencyInjector.getInstance(uuid);

        try {
            ContactService contactService = di.fetch(ContactService.class);
            contactService.addInstitutions(institutions);
            success = true;
        } catch (ContactServiceException e) {
            success = false;
        }
    }
}
