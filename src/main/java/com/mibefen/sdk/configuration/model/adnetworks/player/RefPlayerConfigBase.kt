/*
 * Reads every field once, at construction. A null json, which the no-argument constructor from
 * @JvmOverloads passes, or a missing key gives the default written beside each field.
 */
package com.mibefen.sdk.configuration.model.adnetworks.player

import org.json.JSONObject

/**
 * How the engine finds an ad's media player: where its audio track sits (search depth "at_md",
 * negative for none, and whether to search deep), how it polls for it, and the package names of
 * player views.
 */
open class RefPlayerConfigBase @JvmOverloads constructor(json: JSONObject? = null) {
    val md: Int = json?.optInt("md", 0) ?: 0
    val audioTrackMD: Int = json?.optInt("at_md", -1) ?: -1
    val deepSearch: Boolean = json?.optBoolean("ds", false) ?: false
    val audioTrackInitialDelay: Long = json?.optLong("at_id", 0L) ?: 0L
    val audioTrackTimeout: Long = json?.optLong("at_t", 10L) ?: 10L
    val audioTrackDelayMultiplayer: Int = json?.optInt("at_dm", 3) ?: 3
    /**
     * Each "pvpk" entry is read with optString; a missing array gives an empty list, never null.
     */
    val playerViewPackageKeys: List<String> = json?.optJSONArray("pvpk")?.let { array ->
        List(array.length()) { array.optString(it) }
    } ?: emptyList()
}
