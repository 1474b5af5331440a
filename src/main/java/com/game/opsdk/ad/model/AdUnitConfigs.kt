/*
 * Holds ad unit settings read from JSON by Gson, which matches each key named in a @SerializedName
 * annotation to the Kotlin property under it. The object is immutable, so changed settings need a
 * new instance, for example via copy().
 */
package com.game.opsdk.ad.model

import com.google.gson.annotations.SerializedName

/**
 * Only basicTest, cName and fbBlockT are Strings, and all other fields are Int. Only
 * maxWtfStrategy has a default, 31000, which applies when Kotlin code calls the constructor
 * without that argument.
 */
data class AdUnitConfigs(
    @SerializedName("ad_state")
    val adState: Int,
    @SerializedName("adm_max_c")
    val admMaxC: Int,
    @SerializedName("adm_req_cd_t")
    val admReqCdT: Int,
    @SerializedName("mibefen_material_switch")
    val mibefenMaterialSwitch: Int,
    @SerializedName("backSwitch")
    val backSwitch: Int,
    @SerializedName("basic_test")
    val basicTest: String,
    @SerializedName("c_name")
    val cName: String,
    @SerializedName("con_req_c")
    val conReqC: Int,
    @SerializedName("fb_block_t")
    val fbBlockT: String,
    @SerializedName("fn_click_r")
    val fnClickR: Int,
    @SerializedName("fn_max_c")
    val fnMaxC: Int,
    @SerializedName("fn_recent_c")
    val fnRecentC: Int,
    @SerializedName("fn_req_cd_t")
    val fnReqCdT: Int,
    @SerializedName("force_fb_win")
    val forceFbWin: Int,
    @SerializedName("max_usr_level_ctrl")
    val maxUsrLevelCtrl: Int,
    @SerializedName("max_wtf_strategy")
    val maxWtfStrategy: Int = 31000,
    @SerializedName("newcon")
    val newcon: Int,
    @SerializedName("req_after_cls")
    val reqAfterCls: Int,
    @SerializedName("req_auto_t")
    val reqAutoT: Int,
    @SerializedName("req_cd_t")
    val reqCdT: Int,
    @SerializedName("req_max_t")
    val reqMaxT: Int,
    @SerializedName("request_parallel")
    val requestParallel: Int,
) {

}
