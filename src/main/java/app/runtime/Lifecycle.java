/*
 * Declares start, stop and state queries for components, with a helper that stops an object only
 * when it implements this interface.
 */
package app.runtime;

import java.util.EventListener;

public interface Lifecycle {
    static void stopQuietly(Object object) {
        // Null and non-Lifecycle objects fall through untouched; an exception from stop is
        // rethrown wrapped in RuntimeException.
        if (object instanceof Lifecycle) {
            try {
                ((Lifecycle) object).stop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    boolean isStarted();

    boolean isStopped();

    boolean isReady();

    boolean isRunning();

    boolean isClosed();

    boolean isBusy();

    void start();

    void stop();

    interface LifecycleListener extends EventListener {
    }
}
