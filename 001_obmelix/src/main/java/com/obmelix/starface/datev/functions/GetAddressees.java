/*
 * Reads one page of addressees through the ContactService of this module instance's dependency
 * injector. It returns the contacts map, whether more pages follow, and a success flag. The
 * injector must already be running, which InitDI sets up. Otherwise an empty map and success =
 * false are returned.
 */
package com.obmelix.starface.datev.functions;

import com.obmelix.starface.datev.service.ContactService;
import com.obmelix.starface.datev.service.exception.ContactServiceException;
import com.obmelix.starface.datev.service.model.Result;
import com.obmelix.starface.dependency.DependencyInjector;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

@Function
public class GetAddressees implements IBaseExecutable {

    /**
     * offset and limit are passed unchanged to getAddressees; the paging rules are up to
     * ContactService.
     */
    @InputVar(type = VariableType.NUMBER)
    public int offset;

    @InputVar(type = VariableType.NUMBER)
    public int limit;

    @OutputVar(type = VariableType.MAP)
    public Map<String, String> addressees;

    /**
     * Copied from the page result, so a caller can keep raising offset by limit while it is true.
     */
    @OutputVar(type = VariableType.BOOLEAN)
    public boolean hasNext;

    @OutputVar(type = VariableType.BOOLEAN)
    public boolean success;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {

        UUID uuid = UUID.fromString(context.getInvocationInfo().getModuleInstance().getId());
        if (!DependencyInjector.isUp(uuid)) {
            // hasNext is not assigned in this branch and keeps whatever value the field already
            // holds.
            addressees = Collections.emptyMap();
            success = false;
            return;
        }
        DependencyInjector di = DependencyInjector.getInstance(uuid);

        try {
            ContactService contactService = di.fetch(ContactService.class);
            Result result = contactService.getAddressees(offset, limit);
            addressees = result.getContacts();
            hasNext = result.hasNext();
            success = true;
        } catch (ContactServiceException e) {
            // On a ContactServiceException all three outputs are reset, so callers get an empty
            // map rather than null.
            addressees = Collections.emptyMap();
            hasNext = false;
            success = false;
        }
    }
}
