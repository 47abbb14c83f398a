/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.starface.core.component;

import de.starface.core.component.utils.MailComponent;
import de.starface.core.component.vcloud.VCloudComponent;
import de.starface.license.manager.LicenseComponent;
import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's registry: the registered components, and apart from them the host's services.
 */
public class StarfaceComponentProvider {

    private static final StarfaceComponentProvider INSTANCE = new StarfaceComponentProvider();

    private final Map<Class<? extends StarfaceComponent>, StarfaceComponent> components = new ConcurrentHashMap<>();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private StarfaceComponentProvider() {
        services.put(ModuleRegistry.class, new ModuleRegistry());
        services.put(VCloudComponent.class, new VCloudComponent());
        services.put(MailComponent.class, new MailComponent());
        services.put(LicenseComponent.class, new LicenseComponent());
        services.put(PersonAndAccountHandler.class, new PersonAndAccountHandler());
    }

    public static StarfaceComponentProvider getInstance() {
        return INSTANCE;
    }

    public <T> T fetch(Class<T> type) {
        Object found = components.containsKey(type) ? components.get(type) : services.get(type);
        return type.cast(found);
    }

    /**
     * Registers a component under its class; the caller starts it.
     */
    public void register(StarfaceComponent component) {
        components.put(component.getClass(), component);
    }
}
