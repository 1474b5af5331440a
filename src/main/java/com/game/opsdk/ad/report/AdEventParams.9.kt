package com.game.opsdk.ad.report

object AdEventParams {

    // Optional secondary-mediation and revenue details added to the base show parameters
    data class MediationCallbackParams(
        val base: AdShowParams,
        val secondaryNetwork: String? = null,
        val secondaryAdUnitId: String? = null,
        val waterfallName: String? = null,
        val creativeId: String? = null,
        val currency: String? = null,
        val adValue: Double? = null,
        val precision: Int? = null
    ) {

        /**
         * Starts from a mutable copy of base.toMap(), so the base parameters are never changed
         * here. Any key below that matches a base key overwrites the base value.
         */
        fun toMap(): MutableMap<String, Any> = base.toMap().toMutableMap().apply {
            // Null fields are skipped rather than written, so the map holds only keys that have
            // values.
            secondaryNetwork?.let { put("secondary_network", it) }
            secondaryAdUnitId?.let { put("secondary_ad_unit_id", it) }
            waterfallName?.let { put("waterfall_name", it) }
            creativeId?.let { put("creative_id", it) }
            currency?.let { put("currency", it) }
            adValue?.let { put("ad_value", it) }
            precision?.let { put("precision", it) }
        }
    }
}
