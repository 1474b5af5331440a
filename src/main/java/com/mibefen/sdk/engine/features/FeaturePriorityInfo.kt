/*
 * Holds three priority levels for feature settings and builds them from JSON, using the
 * constructor's defaults wherever a value is absent.
 */
package com.mibefen.sdk.engine.features

import org.json.JSONObject

import p.haeg.adnetwork.JsonParsable

data class FeaturePriorityInfo(
    val byCode: Int = 0,
    val byPui: Int = 1,
    val byABTesting: Int = 2
) {
    companion object : JsonParsable<FeaturePriorityInfo> {
        @JvmStatic
        override fun fromJSONObject(jsonObject: JSONObject?): FeaturePriorityInfo {
            // A null object or a missing key yields 0, 1 and 2 for keys "c", "pui" and "abt",
            // matching the constructor defaults.
            return FeaturePriorityInfo(
                byCode = jsonObject?.optInt("c", 0) ?: 0,
                byPui = jsonObject?.optInt("pui", 1) ?: 1,
                byABTesting = jsonObject?.optInt("abt", 2) ?: 2,
            )
        }
    }
}
