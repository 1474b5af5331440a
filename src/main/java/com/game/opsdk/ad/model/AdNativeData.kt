package com.game.opsdk.ad.model

import com.google.gson.annotations.SerializedName

/**
 * 广告原生数据类
 * 包含广告网络配置、扩展参数和基础参数列表
 */
data class AdNativeData(
    @SerializedName("basic_param_list")
    val basicParamList: List<AdZoneIdInfo>,
    @SerializedName("ext_params")
    val extParams: ExtParams,
    @SerializedName("network_code")
    val networkCode: String,
    @SerializedName("network_type")
    val networkType: String
)
