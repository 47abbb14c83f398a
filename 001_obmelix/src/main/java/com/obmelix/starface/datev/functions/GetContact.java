/*
 * Looks up a contact by phone number through the ContactService of this module instance's
 * dependency injector. The contact is returned as a string, together with a success flag. The
 * injector must already be running, which InitDI sets up. Otherwise result is an empty string and
 * success is false.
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

import java.util.UUID;

@Function
public class GetContact implements IBaseExecutable {

    @InputVar(type = VariableType.STRING)
    public String phoneNumber;

    @OutputVar(type = VariableType.BOOLEAN)
    public boolean success;

    @OutputVar(type = VariableType.STRING)
    public String result;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        UUID uuid = UUID.fromString(context.getInvocationInfo().getModuleInstance().getId());
        if (!DependencyInjector.isUp(uuid)) {
            // Failure paths set an empty string, not null, so result is always a string after this
            // runs.
            result = "";
            success = false;
            return;
        }
        DependencyInjector di = DependencyInjector.getInstance(uuid);

        try {
            ContactService contactService = di.fetch(ContactService.class);
            // Whatever string ContactService returns for the number is passed through unchanged.
            result = contactService.getContact(phoneNumber);
            success = true;
        } catch (ContactServiceException e) {
            result = "";
            success = false;
        }
    }
}
