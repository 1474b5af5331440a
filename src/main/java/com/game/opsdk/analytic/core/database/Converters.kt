/*
 * Lets Room store java.util.Date as epoch milliseconds and read it back, with null mapping to null
 * in both directions.
 */
package com.game.opsdk.analytic.core.database

import androidx.room.TypeConverter
import java.util.Date

/**
 * Room 类型转换器
 */
class Converters {
    /**
     * 转换方法Date和Timestamp
     */
    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }

    /**
     * 转换方法Timestamp和Date
     */
    @TypeConverter
    fun fromTimestamp(value: Long?): Date?{
        return value?.let { Date(it) }
    }
}
