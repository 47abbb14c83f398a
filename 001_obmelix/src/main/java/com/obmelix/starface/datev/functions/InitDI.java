/*
 * Starts the dependency injector for this module instance, keyed by the instance id read as a
 * UUID, unless one is already running. It registers the runtime log and a single-thread scheduler,
 * then initialises the injector with classes found under the module's repository directory. It
 * then gives ConfigurationService the instance id before ContactService loads its contacts. The
 * other functions check for this running injector.
 */
package com.obmelix.starface.datev.functions;

import com.obmelix.starface.datev.service.ConfigurationService;
import com.obmelix.starface.datev.service.ContactService;
import com.obmelix.starface.dependency.ClassFinder;
import com.obmelix.starface.dependency.DependencyInjector;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.logging.Log;

@Function
public class InitDI implements IBaseExecutable {

    /**
     * Filled with the module id, so an id of "x" gives /var/starface/module/modules/repo/x.
     */
    public static final String MODULE_DIR = "/var/starface/module/modules/repo/%s";

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {

        UUID uuid = UUID.fromString(context.getInvocationInfo().getModuleInstance().getId());
        // An already running injector is left as it is, so a second call neither re-registers
        // dependencies nor reloads contacts.
        if (DependencyInjector.isUp(uuid)) {
            return;
        }
        DependencyInjector di = DependencyInjector.getInstance(uuid);
        // Both dependencies are registered before init, so classes created during init can receive
        // them.
        di.addDependency(Log.class, context.getLog());
        di.addDependency(ScheduledExecutorService.class, Executors.newSingleThreadScheduledExecutor());
        di.init(new ClassFinder(String.format(MODULE_DIR, context.getInvocationInfo().getModule().getId())));
        ConfigurationService configurationService = di.fetch(ConfigurationService.class);
        // The instance id is set before loadContacts runs, which keeps this order of calls.
        configurationService.setModuleInstanceId(uuid);
        ContactService contactService = di.fetch(ContactService.class);
        contactService.loadContacts();
    }
}
