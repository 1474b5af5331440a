package com.game.opsdk.analytic.core.model

import com.google.gson.annotations.SerializedName

/**
 * Event bundle data structure
 */
data class EventBundle(
    /**
     * Event bundle ID
     */
    @SerializedName("event_bundle_id")
    val eventBundleId: String,
    
    /**
     * Event array list
     */
    @SerializedName("events")
    val events: List<AnalyticsEvent>,
    
    /**
     * User properties
     */
    @SerializedName("user_property")
    val userProperties: Map<String, Any>? = null,
    
    /**
     * UUID
     */
    @SerializedName("uuid")
    val uuid: String = "",
    
    /**
     * DUID - Device unique identifier
     */
    @SerializedName("duid")
    val duid: String = "",
    
    /**
     * Device information object
     */
    @SerializedName("device")
    val device: Map<String, Any>? = null,
    
    /**
     * Application info object
     */
    @SerializedName("app_info")
    val appInfo: Map<String, Any?>? = null,
    
    /**
     * Timestamp in milliseconds, defaults to the creation time
     */
    @SerializedName("timestamp")
    val timestamp: Long = System.currentTimeMillis(),
    
    /**
     * Source of the event
     */
    @SerializedName("src")
    val src: Int = 100
) {
    /**
     * Left empty so extensions can be declared on EventBundle.Companion. eventBundleId and events
     * have no defaults, so there is no no-argument constructor; if Gson reads a bundle from JSON,
     * absent fields come back null or zero, not these defaults.
     */
    companion object
}
