/*
 * Converts stored analytics event rows into in-memory queue entries. Each row's JSON text columns
 * for parameters and properties are parsed into maps with one shared Gson instance. The property
 * map's fixed keys are copied into an EventProperty, and the row's numeric priority and status
 * columns become enum values. All logic sits in the companion, and the list extension at the end
 * only forwards to it. Beyond that Gson instance nothing is shared, and no call order is required.
 */
package abtest

import com.game.opsdk.analytic.core.database.AnalyticsEventEntity
import com.game.opsdk.analytic.core.model.AnalyticsEvent
import com.game.opsdk.analytic.core.model.EventProperty
import com.google.gson.Gson
import analytics.EventPriority
import analytics.EventStatus
import analytics.QueuedEvent

/**
 * 事件实体到队列事件的转换器。
 *
 * 职责：
 * - 提供 List<AnalyticsEventEntity> → ArrayList<QueuedEvent> 的转换能力
 * - 依赖 Gson（JSON 反序列化）和 QueuedEvent 模型
 */
abstract class EventRecordMapper {
    companion object {
        /**
         * Gson instance for JSON parsing
         */
        val gson = Gson()

        /**
         * Convert AnalyticsEventEntity list to QueuedEvent list
         *
         * @param entities List of entity objects from database
         * @return ArrayList<QueuedEvent> List of queued event models
         */
        fun toEventRecords(entities: List<AnalyticsEventEntity>): ArrayList<QueuedEvent> {
            // The output keeps the input order, one entry per row, and an empty list gives an
            // empty ArrayList.
            return ArrayList(entities.map { entity ->
                // Convert JSON string params → Map<String, Any?>
                val paramsMap = convertJsonToMap(entity.eventParams)

                // Convert event_property from Map<String, Any?> to EventProperty
                val propertyMap = convertJsonToMap(entity.eventProperty)
                // Each field is read with as? String, so a missing key or a non-string value
                // becomes null instead of failing. Gson parses untyped JSON numbers as Double, so
                // the timestamp branch matters: 1700000000000 arrives as 1.7E12 and toLong
                // restores the exact integer.
                val eventProperty = EventProperty(
                    sesId = propertyMap["ses_id"] as? String,
                    sesNum = propertyMap["ses_num"] as? String,
                    sesEventNum = propertyMap["ses_event_num"] as? String,
                    abTestGroup = propertyMap["abtest_dyeing_tag"] as? String,
                    userAbstest = propertyMap["user_abtest"] as? String,
                    adTestGroup = propertyMap["adtest_tag"] as? String,
                    abtestGroupId = propertyMap["abtest_group_id"] as? String,
                    abtestAllTag = propertyMap["abtest_all_tag"] as? String,
                    networkType = propertyMap["network_status"] as? String,
                    deviceCountry = propertyMap["local_country"] as? String,
                    limitedTrack = propertyMap["limited_track"] as? String,
                    sesStartTimestamp = when (val value = propertyMap["ses_start_timestamp"]) {
                        is Long -> value
                        is Double -> value.toLong()
                        is Number -> value.toLong()
                        else -> null
                    }
                )

                // Only priority code 1 maps to HIGH; 0, 2 or any other code gives NORMAL. The
                // upload status is matched by each enum's code, and a code no constant has falls
                // back to PENDING.
                QueuedEvent(
                    eventId = entity.eventId,
                    event = AnalyticsEvent(
                        entity.eventId,
                        entity.eventName,
                        entity.src,
                        entity.eventTimestamp,
                        @Suppress("UNCHECKED_CAST") (paramsMap as Map<String, Any>),
                        eventProperty
                    ),
                    priority = if (entity.priority == 1) EventPriority.HIGH else EventPriority.NORMAL,
                    uploadStatus = EventStatus.values().firstOrNull { it.code == entity.uploadStatus } ?: EventStatus.PENDING,
                    retryCount = entity.retryCount,
                    maxRetries = entity.maxRetries,
                    createdAt = entity.createdAt,
                    lastUploadTime = entity.lastUploadTime
                )
            })
        }

        /**
         * Convert JSON string to Map (Map<String, Any?>)
         * Uses Gson; returns an empty map when the result is not a map
         */
        private fun convertJsonToMap(jsonString: String?): Map<String, Any?> {
            // A null string makes Gson return null, and a JSON array or scalar fails the as? cast;
            // both end as an empty map. Malformed JSON throws from fromJson, is not caught here,
            // and leaves toEventRecords without a result.
            @Suppress("UNCHECKED_CAST")
            val map = gson.fromJson(jsonString, Map::class.java) as? Map<String, Any?>
            return map ?: emptyMap()
        }
    }
}

/**
 * Extension form of the same conversion, so a query result can be converted with
 * entities.toEventRecords().
 */
fun List<AnalyticsEventEntity>.toEventRecords(): ArrayList<QueuedEvent> = EventRecordMapper.toEventRecords(this)
