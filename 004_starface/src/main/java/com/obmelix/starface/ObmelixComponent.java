package com.obmelix.starface;

import de.starface.core.component.StarfaceComponent;
import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.springframework.util.ReflectionUtils;

/**
 * ObmeLix component base class.
 *
 * {@link #init(IRuntimeEnvironment)} has to be called before the component can start, to be able to use
 * the {@link Log}.
 *
 */
public abstract class ObmelixComponent extends StarfaceComponent {

    /**
     * the logger
     */
    protected Log log;

    /**
     * constructor
     */
    public ObmelixComponent() {
        super();
    }

    /**
     * initialize
     *
     * @param context the runtime environment
     */
    public void init(IRuntimeEnvironment context) {
        log = context.getLog();
    }

    @Override
    protected void startComponent() throws Throwable {
        log.info(String.format("Starting %s", this));

        // Runs on every start, so a newly started instance of this class replaces any instance
        // registered earlier.
        removeOldComponentsIfExits();
    }

    @Override
    protected boolean startupCondition() {
        // The component does not start until init has set the log; startComponent and
        // shutdownComponent use log without a null check.
        return log != null;
    }

    @Override
    protected void shutdownComponent() throws Throwable {
        log.info(String.format("Stopping %s", this));

        // Runs on shutdown as well, so other instances of this class are also shut down and
        // removed when this one stops. An instance that a newer one has already removed leaves the
        // newer one alone.
        if (StarfaceComponentProvider.getInstance().fetch(getClass()) == this) {
            removeOldComponentsIfExits();
        }
    }

    /**
     * shut down and remove other registered instances of this component class
     */
    private void removeOldComponentsIfExits() {
        try {
            // Reads the provider's private "components" map by reflection. If the field is
            // missing, the exception lands in the catch below and is only logged.
            Field componentsField = ReflectionUtils.findField(StarfaceComponentProvider.class, "components");
            ReflectionUtils.makeAccessible(componentsField);

            @SuppressWarnings("unchecked")
            Map<Class<? extends StarfaceComponent>, StarfaceComponent> components = (Map<Class<? extends StarfaceComponent>, StarfaceComponent>) componentsField
                    .get(StarfaceComponentProvider.getInstance());

            // Keys are collected first and removed in a second loop, because the standard maps do
            // not allow removal while their key set is being iterated. Each old component is
            // removed before it is shut down, so its own shutdown finds itself replaced.
            List<Class> oldComponents = new ArrayList<Class>();
            for (Class key : components.keySet()) {
                StarfaceComponent component = components.get(key);

                // Compares the part of toString before '@', e.g. "a.b.Foo@1f2e" gives "a.b.Foo". A
                // component whose toString has another form never matches.
                String className = component.toString().split("@")[0];
                if (className.equals(this.getClass().getName())) {
                    // This instance itself is never shut down or removed.
                    if (component != this) {
                        oldComponents.add(key);
                    }
                }
            }

            for (Class key : oldComponents) {
                StarfaceComponent component = components.get(key);

                log.debug(String.format("Removing old component %s", component));
                components.remove(key);

                try {
                    if (component.isRunning()) {
                        log.debug(String.format("Shutting down old component %s", component));
                        component.shutdown();
                    }
                } catch (NullPointerException e) {
                    // a NPE while shutting down an old component is ignored
                }
            }
        } catch (Exception e) {
            // Every failure is only logged; start and shutdown go on regardless.
            log.error("Exception while checking for old components.", e);
        }
    }
}
