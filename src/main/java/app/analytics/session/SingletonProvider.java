/*
 * Returns the one SessionManager kept in that class's static field, creating it on the first call
 * under a lock on this provider.
 */
package app.analytics.session;

public final class SingletonProvider {

    // Lazily creates the shared SessionManager with double-checked locking.
    public final SessionManager getInstance() {
        if (SessionManager.instance == null) {
            synchronized (this) {
                if (SessionManager.instance == null) {
                    SessionManager.instance = new SessionManager();
                }
            }
        }
        return SessionManager.instance;
    }
}
