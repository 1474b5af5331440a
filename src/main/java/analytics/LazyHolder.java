/*
 * Returns the GlobalEventParam held in that class's static instance field, building one under a
 * lock only while the field is still null.
 */
package analytics;

/**
 * Provides the shared GlobalEventParam instance, creating it on first use.
 */
public final class LazyHolder {

    public GlobalEventParam getInstance() {
        GlobalEventParam metricProcessor = GlobalEventParam.instance;
        return (metricProcessor == null) ? createInstance() : metricProcessor;
    }

    // Double-checked locking implementation
    private GlobalEventParam createInstance() {
        synchronized (this) {
            // Re-reads the field inside the lock so that threads which all saw null build just one
            // instance between them.
            GlobalEventParam dataEngine = GlobalEventParam.instance;
            if (dataEngine == null) {
                dataEngine = new GlobalEventParam();
                GlobalEventParam.instance = dataEngine;
            }
            return dataEngine;
        }
    }
}
