/*
 * Models one analytics event under Gson field names, with the id defaulting to a random UUID and
 * the timestamp to the moment of creation. The src code selects an EventConfigHolder protocol, and
 * isBatch and isRealTime both decide the upload mode from that protocol alone.
 */
package com.game.opsdk.analytic.core.model

import analytics.EventConfigHolder
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * 分析事件模型
 */
data class AnalyticsEvent(
    @SerializedName("event_id")
    val eventId: String = UUID.randomUUID().toString(),
    @SerializedName("event_name")
    val eventName: String,

    @SerializedName("src")
    val src: Int,

    @SerializedName("event_timestamp")
    val eventTimestamp: Long = System.currentTimeMillis(),

    @SerializedName("event_param")
    val eventParams: Map<String, Any> = emptyMap(),

    @SerializedName("event_property")
    val eventProperty: EventProperty = EventProperty()
) {

    /**
     * 获取事件属性的 Map 表示
     */
    val eventPropertyMap: Map<String, Any>
        get() = eventProperty.toMap()

    /**
     * 根据 src 获取事件协议类型，未匹配时默认为 BEHAVIOR_EVENT
     */
    fun getProtocol(
    ): EventConfigHolder {
        // The first enum value whose code equals src wins; an src matching no code falls back to
        // BEHAVIOR_EVENT, so isBatch returns true for it.
        return EventConfigHolder.values().firstOrNull {
            it.code == src
        } ?: EventConfigHolder.BEHAVIOR_EVENT
    }

    /**
     * 是否是批量上传事件
     */
    fun isBatch(): Boolean {
        return getProtocol().let {
            when (it) {
                EventConfigHolder.BEHAVIOR_EVENT -> true
                else -> false
            }
        }
    }

    /**
     * 是否是实时上传事件
     */
    fun isRealTime(): Boolean {
        return getProtocol().let {
            when (it) {
                // This is not the complement of isBatch: any protocol outside these three and
                // BEHAVIOR_EVENT makes both methods return false.
                EventConfigHolder.DAILY_ACTIVE,
                EventConfigHolder.ATTRIBUTION,
                EventConfigHolder.AD_BEHAVIOR,
                -> true

                else -> false
            }
        }
    }

    companion object
}
