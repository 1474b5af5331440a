/*
 * A mutable record that AbNormalAdFlow fills field by field and that toJSON writes out under the
 * same names. Times are System.currentTimeMillis values as AbNormalAdFlow sets them, and unset
 * numbers stay 0.
 */
package com.mibefen.sdk.engine.features.abnormalads

import org.json.JSONObject

/**
 * One ad that behaved abnormally (force-closed, clicked too often, blocked, killed), as stored in
 * the engine's database and sent in the abnormal-ads report; the names are the report's keys.
 */
@Suppress("PropertyName")
class AbNormalAd {
    var pimp_id: String? = null
    var imp_id: String? = null
    var creative_id: String? = null
    var unit_id: String? = null
    /**
     * ad_type, ad_format_class and ad_network stay 0 when AbNormalAdFlow gets no matching value
     * from params.
     */
    var ad_type: Int = 0
    var ad_format: Int = 0
    var ad_format_class: Int = 0
    var ad_network: Int = 0
    var ad_network_ver: String? = null
    var clicked: Boolean = false
    var closed: Boolean = false
    var killed: Boolean = false
    var blocked: Boolean = false
    var clicks: Int = 0
    var video_duration: Long = 0
    var display_time: Long = 0
    var end_time: Long = 0
    var return_time: Long = 0
    var block_time: Long = 0
    var session_seconds: Int = 0
    var number_of_ads_in_session: Int = 0
    var number_of_seen: Int = 0
    var last_seen: Long = 0
    /**
     * toJSON writes only the scalar fields, so these two collections stay out of the json; any new
     * field reaches the json only through its own put.
     */
    var blocked_triggers: MutableSet<Int> = HashSet()
    var clicks_timestamp: MutableList<Long> = ArrayList()

    /**
     * org.json's put removes a key whose value is null, so unset ids, such as imp_id before params
     * arrive, are absent from the json rather than null.
     */
    fun toJSON(): JSONObject = JSONObject()
        .put("pimp_id", pimp_id)
        .put("imp_id", imp_id)
        .put("creative_id", creative_id)
        .put("unit_id", unit_id)
        .put("ad_type", ad_type)
        .put("ad_format", ad_format)
        .put("ad_format_class", ad_format_class)
        .put("ad_network", ad_network)
        .put("ad_network_ver", ad_network_ver)
        .put("clicked", clicked)
        .put("closed", closed)
        .put("killed", killed)
        .put("blocked", blocked)
        .put("clicks", clicks)
        .put("video_duration", video_duration)
        .put("display_time", display_time)
        .put("end_time", end_time)
        .put("return_time", return_time)
        .put("block_time", block_time)
        .put("session_seconds", session_seconds)
        .put("number_of_ads_in_session", number_of_ads_in_session)
        .put("number_of_seen", number_of_seen)
        .put("last_seen", last_seen)
}
