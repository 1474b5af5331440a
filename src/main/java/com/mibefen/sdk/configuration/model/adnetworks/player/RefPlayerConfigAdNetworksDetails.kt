/*
 * Wraps a json that is parsed only when setup runs, so setup must come before getPlayerConfig;
 * until then every lookup returns null.
 */
package com.mibefen.sdk.configuration.model.adnetworks.player

import com.mibefen.sdk.engine.adformat.AdDataType
import org.json.JSONObject

/**
 * One owner's player configs, per ad data type (json, vast, mraid), with a "base" config for the
 * types that have none of their own.
 */
class RefPlayerConfigAdNetworksDetails private constructor(private val json: JSONObject) {
    private val configs: MutableMap<AdDataType, RefPlayerConfigBase> = HashMap()
    private var base: RefPlayerConfigBase? = null

    /** Reads the configs from the json. */
    fun setup() {
        base = json.optJSONObject("base")?.let { RefPlayerConfigBase(it) }
        // Each AdDataType is read from the key that is its constant name in lower case; a type
        // without its own object falls back to base.
        AdDataType.entries.forEach { type ->
            json.optJSONObject(type.name.lowercase())?.let { configs[type] = RefPlayerConfigBase(it) }
        }
    }

    fun getPlayerConfig(adDataType: AdDataType): RefPlayerConfigBase? = configs[adDataType] ?: base

    companion object {
        /**
         * Returns null for a null json, and otherwise an instance that still needs setup.
         */
        @JvmStatic
        fun fromJSONObject(json: JSONObject?): RefPlayerConfigAdNetworksDetails? =
            json?.let { RefPlayerConfigAdNetworksDetails(it) }
    }
}
