/*
 * Holds the session, A/B-test, network and country fields attached to an analytics event, with
 * Gson key names declared per field. toMap turns an instance into a plain key-value map using
 * those same key names.
 */
package com.game.opsdk.analytic.core.model

import com.game.opsdk.utils.DeviceUtils
import com.google.gson.annotations.SerializedName

/**
 * Omitted string fields default to "" or "0", not null. networkType and deviceCountry call
 * DeviceUtils on each construction that leaves them out.
 */
data class EventProperty(
    @SerializedName("ses_id") val sesId: String? = "",
    @SerializedName("ses_num") val sesNum: String? = "0",
    @SerializedName("ses_event_num") val sesEventNum: String? = "0",
    @SerializedName("abtest_dyeing_tag") val abTestGroup: String? = "",
    @SerializedName("user_abtest") val userAbstest: String? = "",
    @SerializedName("adtest_tag") val adTestGroup: String? = "",
    @SerializedName("abtest_group_id") val abtestGroupId: String? = "",
    @SerializedName("abtest_all_tag") val abtestAllTag: String? = "",
    @SerializedName("network_status") val networkType: String? = DeviceUtils.getCellularNetworkType(),
    @SerializedName("local_country") val deviceCountry: String? = DeviceUtils.getDeviceCountry(),
    @SerializedName("limited_track") val limitedTrack: String? = "false",
    @SerializedName("ses_start_timestamp") val sesStartTimestamp: Long? = 0L,
    @SerializedName("is_test") val isTest: String? = "false"
) {
    companion object {

    }

    /**
     * Copies each listed non-null field under its serialized key and skips null fields, because
     * the map's values are non-null Any. For example, EventProperty(sesId = null) gives a map with
     * no "ses_id" but with "ses_num" = "0".
     */
    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        sesId?.let { map["ses_id"] = it }
        sesNum?.let { map["ses_num"] = it }
        sesEventNum?.let { map["ses_event_num"] = it }
        abTestGroup?.let { map["abtest_dyeing_tag"] = it }
        adTestGroup?.let { map["adtest_tag"] = it }
        userAbstest?.let { map["user_abtest"] = it }
        abtestGroupId?.let { map["abtest_group_id"] = it }
        abtestAllTag?.let { map["abtest_all_tag"] = it }
        networkType?.let { map["network_status"] = it }
        deviceCountry?.let { map["local_country"] = it }
        limitedTrack?.let { map["limited_track"] = it }
        // The timestamp stays a Long in the map rather than becoming a string.
        sesStartTimestamp?.let { map["ses_start_timestamp"] = it }
        return map
    }
}
