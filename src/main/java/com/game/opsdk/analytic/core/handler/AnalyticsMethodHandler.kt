/*
 * Routes analytics calls, arriving by method name with a loosely typed params map, to
 * OPAnalyticsSDK. Every outcome comes back as a map with a success flag, plus an error text on
 * failure. handle catches exceptions, so callers always receive a map. The four track methods
 * share a pattern: params and a non-empty eventName are required, and any eventParams map is
 * flattened to strings by toStringValueMap before the SDK call. The getters wrap the SDK value
 * under a single key.
 */
package com.game.opsdk.analytic.core.handler

import android.app.Application
import com.game.opsdk.analytic.core.OPAnalyticsSDK
import com.game.opsdk.core.api.MethodHandler
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 统计模块 MethodHandler 实现
 */
class AnalyticsMethodHandler : MethodHandler {

    /**
     * Entries with non-String keys are dropped. For example, {"a" to 1, 2 to "x", "b" to null}
     * becomes {"a" to "1", "b" to ""}.
     */
    companion object {
        /**
         * 将 Map<*, *> 转换为 Map<String, String>，非 String 键跳过，值转字符串。
         */
        @JvmStatic
        fun toStringValueMap(map: Map<*, *>): Map<String, String> = map.mapNotNull { (k, v) ->
            if (k !is String) return@mapNotNull null
            // A null value is kept as an empty string rather than dropped. Other non-String values
            // use toString, so 1.5 becomes "1.5".
            v?.let { k to (it as? String ?: it.toString()) } ?: (k to "")
        }.toMap()
    }

    override fun getModuleName(): String = "analytics"

    /**
     * Each name here has a matching branch in handle. A new method must be added in both places,
     * or it falls into the unknown-method branch.
     */
    override fun getSupportedMethods(): List<String> {
        return listOf(
            "trackEvent",
            "setUserProperties",
            "trackAppsFlyerEvent",
            "trackFirebaseEvent",
            "trackPlatformEvents",
            "getCountry",
            "getLanguage",
            "getMediaSource",
            "destroy",
            "setSessionId",
            "openAppInStore"
        )
    }

    override fun handle(method: String, params: Map<String, Any>?): Any? {
        return try {
            // Each branch returns a map. The getter branches pass through the SDK's value
            // unchanged, whatever its type.
            when (method) {
                "trackPlatformEvents" -> handleTrackPlatformEvents(params)
                "setUserProperties" -> handleSetUserProperties(params)
                "getMediaSource" -> mapOf("mediaSource" to OPAnalyticsSDK.getMediaSource())
                "getLanguage" -> mapOf("language" to OPAnalyticsSDK.getLanguage())
                "trackAppsFlyerEvent" -> handleTrackAppsFlyerEvent(params)
                "trackFirebaseEvent" -> handleTrackFirebaseEvent(params)
                "trackEvent" -> handleTrackEvent(params)
                "destroy" -> {
                    OPAnalyticsSDK.destroy()
                    mapOf("success" to true)
                }
                "getCountry" -> mapOf("country" to OPAnalyticsSDK.getCountry())
                "openAppInStore" -> {
                    // The public name openAppInStore is mapped to the SDK's Google Play call.
                    OPAnalyticsSDK.openAppInGooglePlay()
                    mapOf("success" to true)
                }
                "setSessionId" -> {
                    OPAnalyticsSDK.setSessionId()
                    mapOf("success" to true)
                }
                else -> {
                    // An unknown name is reported as a failure map instead of throwing, so the
                    // result shape stays uniform.
                    OpLogUtil.e("AnalyticsMethodHandler", "Unknown method: $method")
                    mapOf("success" to false, "error" to "Unknown method: $method")
                }
            }
        } catch (e: Exception) {
            OpLogUtil.e("AnalyticsMethodHandler", "Error handling method: $method", e)
            // The message is cut to 1000 characters to bound the returned text. An exception
            // without a message reports "Unknown error".
            mapOf<String, Any>("success" to false, "error" to (e.message?.take(1000) ?: "Unknown error"))
        }
    }

    fun setContext(context: Application?) {}

    fun handleSetUserProperties(params: Map<String, Any?>?): Map<String, Any> {
        if (params == null) {
            OpLogUtil.e("AnalyticsMethodHandler", "params is required for setUserProperties")
            return mapOf("success" to false, "error" to "params is required")
        }

        // Yields null when userProperties is missing or is not a map. Otherwise it holds a copy of
        // the entries.
        val userProperties: Map<Any?, Any?>? = (params["userProperties"] as? Map<*, *>)?.let { map ->
            val out = mutableMapOf<Any?, Any?>()
            out.putAll(map)
            out
        }
        // This single check rejects both a missing userProperties value and an empty map.
        return if (userProperties.isNullOrEmpty()) {
            OpLogUtil.e("AnalyticsMethodHandler", "userProperties is required for setUserProperties")
            mapOf("success" to false, "error" to "userProperties is required")
        } else {
            // The cast is unchecked, so keys pass through to setUserProperties as they came,
            // without any per-entry type check.
            @Suppress("UNCHECKED_CAST")
            OPAnalyticsSDK.setUserProperties(userProperties as Map<String, Any>)
            mapOf("success" to true)
        }
    }

    /**
     * Missing params or a missing or empty eventName fail before any SDK call.
     */
    fun handleTrackPlatformEvents(params: Map<String, Any?>?): Map<String, Any> {
        if (params == null) {
            OpLogUtil.e("AnalyticsMethodHandler", "params is required for TrackPlatformEvents")
            return mapOf("success" to false, "error" to "params is required")
        }
        val eventName = params["eventName"] as? String
        if (eventName.isNullOrEmpty()) {
            OpLogUtil.e("AnalyticsMethodHandler", "eventName is required for TrackPlatformEvents")
            return mapOf("success" to false, "error" to "eventName is required")
        }
        // If eventParams is missing or is not a map, the event is still tracked, with an empty
        // parameter map.
        val platformConnectorMap = (params["eventParams"] as? Map<*, *>)?.let { toStringValueMap(it) } ?: emptyMap()
        OPAnalyticsSDK.trackPlatformEvents(eventName, platformConnectorMap)
        return mapOf("success" to true)
    }


    /**
     * Follows the same validation and flattening as handleTrackPlatformEvents, but forwards to the
     * AppsFlyer tracking call.
     */
    fun handleTrackAppsFlyerEvent(params: Map<String, Any?>?): Map<String, Any> {
        if (params == null) {
            OpLogUtil.e("AnalyticsMethodHandler", "params is required for TrackAppsFlyerEvent")
            return mapOf("success" to false, "error" to "params is required")
        }
        val eventName = params["eventName"] as? String
        if (eventName.isNullOrEmpty()) {
            OpLogUtil.e("AnalyticsMethodHandler", "eventName is required for TrackAppsFlyerEvent")
            return mapOf("success" to false, "error" to "eventName is required")
        }
        val afConnectorMap = (params["eventParams"] as? Map<*, *>)?.let { toStringValueMap(it) } ?: emptyMap()
        OPAnalyticsSDK.trackAppsFlyerEvent(eventName, afConnectorMap)
        return mapOf("success" to true)
    }

    /**
     * Follows the same validation and flattening, but forwards to the Firebase tracking call.
     */
    fun handleTrackFirebaseEvent(params: Map<String, Any?>?): Map<String, Any> {
        if (params == null) {
            OpLogUtil.e("AnalyticsMethodHandler", "params is required for TrackFirebaseEvent")
            return mapOf("success" to false, "error" to "params is required")
        }
        val eventName = params["eventName"] as? String
        if (eventName.isNullOrEmpty()) {
            OpLogUtil.e("AnalyticsMethodHandler", "eventName is required for TrackFirebaseEvent")
            return mapOf("success" to false, "error" to "eventName is required")
        }
        val firebaseConnectorMap = (params["eventParams"] as? Map<*, *>)?.let { toStringValueMap(it) } ?: emptyMap()
        OPAnalyticsSDK.trackFirebaseEvent(eventName, firebaseConnectorMap)
        return mapOf("success" to true)
    }

    /**
     * Backs the trackEvent method name; its log messages refer to it as trackCustomEvent.
     */
    fun handleTrackEvent(params: Map<String, Any?>?): Map<String, Any> {
        if (params == null) {
            OpLogUtil.e("AnalyticsMethodHandler", "params is required for trackCustomEvent")
            return mapOf("success" to false, "error" to "params is required")
        }
        val eventName = params["eventName"] as? String
        if (eventName.isNullOrEmpty()) {
            OpLogUtil.e("AnalyticsMethodHandler", "eventName is required for trackCustomEvent")
            return mapOf("success" to false, "error" to "eventName is required")
        }
        // As in the other track handlers, non-String keys are dropped and null values become empty
        // strings.
        val eventTrackerMap = (params["eventParams"] as? Map<*, *>)?.let { toStringValueMap(it) } ?: emptyMap()
        OPAnalyticsSDK.trackEvent(eventName, eventTrackerMap)
        return mapOf("success" to true)
    }
}
