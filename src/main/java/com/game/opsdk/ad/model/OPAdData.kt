/*
 * Holds one ad unit's settings as received in JSON, with each annotated property filled by Gson
 * from its snake_case key. The etag, position and adShowId properties have no annotation and are
 * declared var, so they can be assigned after parsing.
 */
package com.game.opsdk.ad.model

import com.google.gson.annotations.SerializedName

/**
 * The nested configs, the optional A/B experiment processing and the waterfall entries are
 * separate model types. Status is the only numeric field.
 */
data class OPAdData(

    var etag: String = "",

    @SerializedName("ab_experiment_group_id")
    val abExperimentGroupId: String,

    @SerializedName("ab_experiment_id")
    val abExperimentId: String,

    @SerializedName("ab_experiment_processing")
    val abExperimentProcessing: AbExperimentProcessing? = null,

    @SerializedName("ad_type")
    val adType: String,

    @SerializedName("ad_unit_configs")
    val adUnitConfigs: AdUnitConfigs,

    @SerializedName("ad_unit_custom_name")
    val adUnitCustomName: String,

    @SerializedName("ad_unit_custom_id")
    val adUnitCustomId: String,

    @SerializedName("ad_unit_id")
    val adUnitId: String,

    @SerializedName("ad_waterfall_list")
    val adWaterfallList: List<AdWaterfall>,

    @SerializedName("bundle")
    val bundle: String,

    @SerializedName("campaign")
    val campaign: String,

    @SerializedName("channel")
    val channel: String,

    @SerializedName("country")
    val country: String,

    @SerializedName("ip")
    val ip: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("os_type")
    val osType: String,

    @SerializedName("status")
    val status: Int,

    var position: String? = "",

    var adShowId: String? = "",
)
