/*
 * Returns the process-wide EventStore, creating it on first use from the analytics database's
 * event DAO and saving it in EventStore.instance for later calls.
 */
package analytics2

import android.content.Context
import com.game.opsdk.analytic.core.database.AnalyticsDatabase

class EventCacheProvider {
    fun getCache(context: Context): EventStore {
        var instance = EventStore.instance

        if (instance == null) {
            synchronized(this) {
                val database = AnalyticsDatabase.getDatabase(context)
                instance = EventStore(database.analyticsEventDao())
                EventStore.instance = instance
            }
            return instance!!
        }
        return instance!!
    }
}
