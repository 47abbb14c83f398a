/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.starface.core.component;

/**
 * A component the host starts and shuts down. start and shutdown pass runtime failures on and
 * wrap checked ones.
 */
public abstract class StarfaceComponent {

    private volatile boolean running;

    protected abstract void startComponent() throws Throwable;

    protected abstract boolean startupCondition();

    protected abstract void shutdownComponent() throws Throwable;

    /**
     * Starts the component once its startup condition holds; it counts as running after
     * startComponent returns.
     */
    public void start() {
        if (running || !startupCondition()) {
            return;
        }
        try {
            startComponent();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException("Could not start " + this, t);
        }
        running = true;
    }

    /**
     * Shuts a running component down; it no longer counts as running while shutdownComponent runs.
     */
    public void shutdown() {
        if (!running) {
            return;
        }
        running = false;
        try {
            shutdownComponent();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException("Could not shut down " + this, t);
        }
    }

    public boolean isRunning() {
        return running;
    }
}
