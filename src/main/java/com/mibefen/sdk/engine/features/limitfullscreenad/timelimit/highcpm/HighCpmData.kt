/*
 * Turns JSON settings for high-CPM limits into nullable value objects. HighCpmSdkConfig and
 * HighCpmFeatureFlag each read the "hcpmi" (interstitial) and "hcpmr" (rewarded) sub-objects and
 * pass them to the HighCpmItem or HighCpmSettingInfo parser. Every parser returns null for a null
 * object. Missing fields fall back to defaults or to null rather than throwing. HighCpmLimit is
 * read on its own from flat "value", "timeout" and "currency" keys.
 */
package com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import p.haeg.adnetwork.MibeFenLog
import p.haeg.adnetwork.JsonBiFunction
import p.haeg.adnetwork.JsonParsable

/**
 * Holds no members of its own and serves only to group the nested parsed types.
 */
class HighCpmData {

    data class HighCpmItem(
        val currency: String? = "USD",
        val networks: List<Int>?,
        val highCpmLimit: Double,
        val enabled: Boolean?
    ) {
        companion object : JsonParsable<HighCpmItem?> {
            override fun fromJSONObject(jsonObject: JSONObject?): HighCpmItem? {
                return jsonObject?.let {
                    // Entries are read with optInt, which gives 0 for a value that is not a
                    // number, so [3, "x"] becomes [3, 0] rather than failing.
                    val networkReader = JsonBiFunction<JSONArray, Int, Int>(JSONArray::optInt)
                    // A malformed array yields no networks at all
                    val networks: List<Int>? = jsonObject.optJSONArray("n")?.let { array ->
                        try {
                            val list = ArrayList<Int>()
                            for (i in 0 until array.length()) {
                                list.add(networkReader.apply(array, i))
                            }
                            list
                        } catch (e: JSONException) {
                            MibeFenLog.ignore(e)
                            null
                        }
                    }
                    // With an empty object this gives currency "USD", null networks, a limit of
                    // 0.0 and null enabled. "e" stays null when it is absent or JSON null, so an
                    // unset flag can be told apart from false.
                    HighCpmItem(
                        jsonObject.optString("cur", "USD"),
                        networks?.filterNotNull(),
                        jsonObject.optDouble("cpm_v", 0.0),
                        if (jsonObject.has("e") && !jsonObject.isNull("e"))
                            jsonObject.optBoolean("e") else null
                    )
                }
            }
        }
    }

    data class HighCpmSdkConfig(
        val highCpmInterstitial: HighCpmItem?,
        val highCpmRewarded: HighCpmItem?
    ) {
        companion object : JsonParsable<HighCpmSdkConfig?> {
            override fun fromJSONObject(jsonObject: JSONObject?): HighCpmSdkConfig? {
                return jsonObject?.let {
                    // A missing sub-object gives a null item while the config itself is still
                    // non-null, so callers must check each slot.
                    HighCpmSdkConfig(
                        HighCpmItem.fromJSONObject(jsonObject.optJSONObject("hcpmi")),
                        HighCpmItem.fromJSONObject(jsonObject.optJSONObject("hcpmr"))
                    )
                }
            }
        }
    }

    data class HighCpmFeatureFlag(
        val highCpmInterstitial: HighCpmSettingInfo?,
        val highCpmRewarded: HighCpmSettingInfo?
    ) {
        companion object : JsonParsable<HighCpmFeatureFlag?> {
            override fun fromJSONObject(jsonObject: JSONObject?): HighCpmFeatureFlag? {
                return jsonObject?.let {
                    HighCpmFeatureFlag(
                        HighCpmSettingInfo.fromJSONObject(jsonObject.optJSONObject("hcpmi")),
                        HighCpmSettingInfo.fromJSONObject(jsonObject.optJSONObject("hcpmr"))
                    )
                }
            }
        }
    }

    data class HighCpmSettingInfo(
        val enabled: Boolean?
    ) {
        companion object : JsonParsable<HighCpmSettingInfo?> {
            override fun fromJSONObject(jsonObject: JSONObject?): HighCpmSettingInfo? {
                return jsonObject?.let {
                    // Uses the same three-state rule for "e" as HighCpmItem: true, false, or null
                    // when absent or JSON null.
                    HighCpmSettingInfo(
                        if (jsonObject.has("e") && !jsonObject.isNull("e"))
                            jsonObject.optBoolean("e") else null
                    )
                }
            }
        }
    }

    /**
     * timeout is the only mutable field, so it can be changed after parsing while value and
     * currency cannot.
     */
    data class HighCpmLimit(
        val value: Double = 0.0,
        var timeout: Int? = 0,
        val currency: String = "USD"
    ) {
        companion object : JsonParsable<HighCpmLimit?> {
            override fun fromJSONObject(jsonObject: JSONObject?): HighCpmLimit? {
                return jsonObject?.let {
                    // Unlike "e", a missing or JSON-null "timeout" becomes 0, not null, so a
                    // parsed limit never has a null timeout.
                    HighCpmLimit(
                        jsonObject.optDouble("value", 0.0),
                        if (jsonObject.has("timeout") && !jsonObject.isNull("timeout"))
                            jsonObject.optInt("timeout") else 0,
                        jsonObject.optString("currency", "USD")
                    )
                }
            }
        }
    }
}
