/*
 * Constants naming the Room database, its schema version and the events table used by
 * AnalyticsEventEntity.
 */
package com.game.opsdk.analytic.core.database

object DataConfig {
    /**
     * 数据库名称
     */
    const val DATABASE_NAME = "op_analytics_database"

    /**
     * 数据库版本
     */
    const val DATABASE_VERSION = 1

    /**
     * 事件表名称
     */
    const val TABLE_NAME = "analytics_events"
}
