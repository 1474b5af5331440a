/*
 * Parses click-threshold settings from JSON with short keys into nullable data classes, all nested
 * in the ClickThresholdData class. Each companion parser returns null when given a null object,
 * and the outer parsers call the inner ones. ClickThresholdSdkConfig builds groups, and each group
 * builds its items. ClickThresholdFeatureFlag builds setting info the same way. Scalars are read
 * only when the key is present and not JSON null, so a missing key and a null value both become
 * Kotlin null. ClickThresholdItem is the only class that can also be written back out through
 * JsonBuilder.
 */
package com.mibefen.sdk.engine.features.clickthreshold

import org.json.JSONObject
import p.haeg.adnetwork.JsonBuilder
import p.haeg.adnetwork.JsonConvertible
import p.haeg.adnetwork.JsonParsable

class ClickThresholdData {

    /**
     * Holds group settings for interstitial ads under "cti" and for rewarded ads under "ctr".
     * Either one is null when its key is missing or its value is not a JSON object.
     */
    data class ClickThresholdSdkConfig(
        val clickThresholdInterstitial: ClickThresholdGroups?,
        val clickThresholdRewarded: ClickThresholdGroups?
    ) {
        companion object : JsonParsable<ClickThresholdSdkConfig?> {
            override fun fromJSONObject(jsonObject: JSONObject?): ClickThresholdSdkConfig? {
                if (jsonObject == null) return null
                return ClickThresholdSdkConfig(
                    jsonObject.optJSONObject("cti")?.let { ClickThresholdGroups.fromJSONObject(it) },
                    jsonObject.optJSONObject("ctr")?.let { ClickThresholdGroups.fromJSONObject(it) },
                )
            }
        }
    }

    /**
     * Gathers the click groups under "c" with the enabled flag under "e".
     */
    data class ClickThresholdGroups(
        val clicksGroups: List<ClickThresholdGroupsItem>?,
        val enabled: Boolean?
    ) {
        companion object : JsonParsable<ClickThresholdGroups?> {
            override fun fromJSONObject(jsonObject: JSONObject?): ClickThresholdGroups? {
                if (jsonObject == null) return null
                return ClickThresholdGroups(
                    jsonObject.optJSONArray("c")
                        ?.let { jsonArray ->
                            (0 until jsonArray.length()).mapNotNull {
                                jsonArray.optJSONObject(it)
                                    ?.let { jsonObject -> ClickThresholdGroupsItem.fromJSONObject(jsonObject) }
                            }
                        },
                    if (jsonObject.has("e") && !jsonObject.isNull("e")) jsonObject.optBoolean("e") else null
                )
            }
        }
    }

    data class ClickThresholdGroupsItem(
        val numberOfUserClicks: Int?,
        val networks: List<Int>?,
        val minDisplayTime: Int?
    ) {
        companion object : JsonParsable<ClickThresholdGroupsItem?> {
            override fun fromJSONObject(jsonObject: JSONObject?): ClickThresholdGroupsItem? {
                if (jsonObject == null) return null
                return ClickThresholdGroupsItem(
                    if (jsonObject.has("noc") && !jsonObject.isNull("noc")) jsonObject.optInt("noc") else null,
                    jsonObject.optJSONArray("n")?.let { jsonArray ->
                        (0 until jsonArray.length()).map { jsonArray.optInt(it) }
                    },
                    if (jsonObject.has("mdt") && !jsonObject.isNull("mdt")) jsonObject.optInt("mdt") else null
                )
            }
        }
    }

    data class ClickThresholdItem(
        val numberOfUserClicks: Int,
        val minDisplayTime: Int,
        @Transient var actualNumberOfClicks: Int = 0
    ) : JsonConvertible {
        /**
         * Writes the descriptive property names as keys, not the short "noc" and "mdt" keys that
         * fromJSONObject reads.
         */
        override fun toJSON(): JsonBuilder {
            return JsonBuilder()
                .put("numberOfUserClicks", numberOfUserClicks)
                .put("minDisplayTime", minDisplayTime)
        }

        companion object : JsonParsable<ClickThresholdItem?> {
            override fun fromJSONObject(jsonObject: JSONObject?): ClickThresholdItem? {
                if (jsonObject == null) return null
                return ClickThresholdItem(
                    jsonObject.optInt("noc", 0),
                    jsonObject.optInt("mdt", 0)
                )
            }
        }

    }

    /**
     * Settings for one ad format: "mc" is the minimum clicks, "mdt" the minimum display time, "e"
     * the enabled flag and "usan" a list of ints. Any scalar whose key is missing or null stays
     * null.
     */
    data class ClickThresholdSettingInfo(
        val minClicks: Int?,
        val minDisplayTime: Int?,
        val enabled: Boolean?,
        val unsupportedAdNetworks: List<Int>?
    ) {
        companion object : JsonParsable<ClickThresholdSettingInfo?> {
            override fun fromJSONObject(jsonObject: JSONObject?): ClickThresholdSettingInfo? {
                if (jsonObject == null) return null
                return ClickThresholdSettingInfo(
                    if (jsonObject.has("mc") && !jsonObject.isNull("mc")) jsonObject.optInt("mc") else null,
                    if (jsonObject.has("mdt") && !jsonObject.isNull("mdt")) jsonObject.optInt("mdt") else null,
                    if (jsonObject.has("e") && !jsonObject.isNull("e")) jsonObject.optBoolean("e") else null,
                    jsonObject.optJSONArray("usan")?.let { jsonArray ->
                        (0 until jsonArray.length()).map { jsonArray.optInt(it) }
                    }
                )
            }
        }
    }

    /**
     * Uses the same "cti"/"ctr" split as ClickThresholdSdkConfig, but each format holds flat
     * setting info instead of click groups.
     */
    data class ClickThresholdFeatureFlag(
        val clickThresholdInterstitial: ClickThresholdSettingInfo?,
        val clickThresholdRewarded: ClickThresholdSettingInfo?
    ) {
        companion object : JsonParsable<ClickThresholdFeatureFlag?> {
            override fun fromJSONObject(jsonObject: JSONObject?): ClickThresholdFeatureFlag? {
                if (jsonObject == null) return null
                return ClickThresholdFeatureFlag(
                    jsonObject.optJSONObject("cti")
                        ?.let { ClickThresholdSettingInfo.fromJSONObject(it) },
                    jsonObject.optJSONObject("ctr")
                        ?.let { ClickThresholdSettingInfo.fromJSONObject(it) }
                )
            }
        }

    }

}
