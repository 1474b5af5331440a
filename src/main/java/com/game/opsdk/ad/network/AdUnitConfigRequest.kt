package com.game.opsdk.ad.network

import com.google.gson.annotations.SerializedName

/**
 * 服务端广告单元配置请求参数
 */
data class AdUnitConfigRequest(
    @SerializedName("sdk_key")
    val sdkKey: String,
    
    @SerializedName("req_id")
    val reqId: String,
    
    @SerializedName("etag")
    val etag: String,
    
    @SerializedName("request_data")
    val requestData: String? = null,
    
    @SerializedName("requestData")
    val requestAdData: AdRequest? = null,
    
    @SerializedName("timestamp")
    val timestamp: String = ""
)
