/*
 * Lazily creates the shared AttributionManager with double-checked locking: an unlocked read, then
 * a second read under this provider's lock, so callers racing here don't each create one.
 */
package app.abtest;

public final class InstanceProvider {
    public final AttributionManager getInstance() {
        AttributionManager attributionManager = AttributionManager.instance;
        if (attributionManager == null) {
            synchronized (this) {
                attributionManager = AttributionManager.instance;
                if (attributionManager == null) {
                    attributionManager = new AttributionManager();
                    AttributionManager.instance = attributionManager;
                }
            }
        }
        return attributionManager;
    }
}
