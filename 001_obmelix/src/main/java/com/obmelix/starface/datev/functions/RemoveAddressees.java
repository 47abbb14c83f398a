/*
 * Removes addressees through the ContactService of this module instance's dependency injector and
 * reports the outcome in success. The ids are taken from the first element of the input list. An
 * empty input or an injector that is not running, since InitDI has not set it up, gives success =
 * false.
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
public class RemoveAddressees implements IBaseExecutable {

    @InputVar(type = VariableType.LIST)
    public List<Object> addressees;

    @OutputVar(type = VariableType.BOOLEAN)
    public boolean success;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {

        // Checked before the injector lookup, so an empty list fails at once without touching the
        // service.
        if (addressees.isEmpty()) {
            success = false;
            return;
        }

        UUID uuid = UUID.fromString(context.getInvocationInfo().getModuleInstance().getId());
        if (!DependencyInjector.isUp(uuid)) {
            success = false;
            return;
        }
        DependencyInjector di = DependencyInjector.getInstance(uuid);

        try {
            @SuppressWarnings("unchecked")
            List<String> addresseeList = (List<String>) addressees.get(0);
            ContactService contactService = di.fetch(ContactService.class);
            contactService.removeAddressees(addresseeList);
            success = true;
        } catch (ContactServiceException e) {
            success = false;
        }
    }
}
