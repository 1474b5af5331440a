/*
 * Holds one ad impression's record (identifiers, mediation and network codes with versions, load,
 * display and close timestamps, clicks, revenue, blocked triggers) and converts it to JSON keyed
 * by the property names.
 */
package com.mibefen.sdk.engine.features.ltv

import p.haeg.adnetwork.JsonBuilder
import p.haeg.adnetwork.JsonConvertible

/**
 * Every property is a var with a default, so a record can be built empty and set field by field;
 * codes and timestamps start at -1, and padf is the only one that may be null.
 */
data class LtvAd(
    var pimp_id: String = "",
    var imp_id: String = "",
    var padf: Int? = 0,
    var creative_id: String = "",
    var mediation: Int = -1,
    var mediation_ver: String = "",
    var ad_network: Int = -1,
    var ad_network_ver: String = "",
    var ad_loaded_ts: Long = -1,
    var ad_display_ts: Long = -1,
    var ad_close_ts: Long = -1,
    var ad_clicks: Int = 0,
    var revenue: Double = 0.0,
    var precision: String = "",
    var currency: String = "USD",
    var blocked_triggers: MutableSet<Int> = HashSet(),
    var return_time: Long = -1,
) : JsonConvertible {
    /**
     * Each property gets one put here, so a new property stays out of the JSON unless a matching
     * put is added.
     */
    override fun toJSON(): JsonBuilder {
        return JsonBuilder(true, true)
            .put("pimp_id", pimp_id)
            .put("imp_id", imp_id)
            .put("padf", padf)
            .put("creative_id", creative_id)
            .put("mediation", mediation)
            .put("mediation_ver", mediation_ver)
            .put("ad_network", ad_network)
            .put("ad_network_ver", ad_network_ver)
            .put("ad_loaded_ts", ad_loaded_ts)
            .put("ad_display_ts", ad_display_ts)
            .put("ad_close_ts", ad_close_ts)
            .put("ad_clicks", ad_clicks)
            .put("revenue", revenue)
            .put("precision", precision)
            .put("currency", currency)
            .put("blocked_triggers", blocked_triggers)
            .put("return_time", return_time)
    }
}
