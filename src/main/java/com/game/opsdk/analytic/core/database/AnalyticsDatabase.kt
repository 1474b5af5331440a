/*
 * Keeps one process-wide Room database for analytics events, built on first request from the
 * application context, so no Activity context is held.
 */
package com.game.opsdk.analytic.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [AnalyticsEventEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AnalyticsDatabase : RoomDatabase() {
    
    abstract fun analyticsEventDao(): AnalyticsEventDao
    
    companion object {
        @Volatile
        private var INSTANCE: AnalyticsDatabase? = null
        
        /**
         * This uses double-checked locking. The volatile read skips the lock once the database
         * exists, and the second check stops two racing threads from each building one.
         */
        fun getDatabase(context: Context): AnalyticsDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AnalyticsDatabase::class.java,
                    "op_analytics_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
