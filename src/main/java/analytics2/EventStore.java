/*
 * Holds an AnalyticsEventDao given at construction, plus a static volatile instance slot and a
 * static EventCacheProvider named lock.
 */
package analytics2;

import com.game.opsdk.analytic.core.database.AnalyticsEventDao;

public final class EventStore {
    public final AnalyticsEventDao dao;

    public EventStore(AnalyticsEventDao dao) {
        this.dao = dao;
    }

    public static volatile EventStore instance;
    public static final EventCacheProvider lock = new EventCacheProvider();
}
