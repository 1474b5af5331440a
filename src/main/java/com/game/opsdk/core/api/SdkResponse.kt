/*
 * Builds the reply envelope that Gson maps to its JSON keys. The companion factories pair a
 * request id with either a success (code 0, "Success", optional data) or an error code and message
 * with no data.
 */
package com.game.opsdk.core.api

import com.google.gson.annotations.SerializedName

/**
 * 对应 API JSON 格式: {"requestId": ..., "code": ..., "msg": ..., "data": ...}
 */
data class SdkResponse(
    /**
     * 请求ID
     */
    @SerializedName("requestId")
    val requestId: Int,

    /**
     * code == 0 表示成功
     */
    @SerializedName("code")
    val errorCode: Int = 0,

    /**
     * 返回信息，通常错误时包含错误信息
     */
    @SerializedName("msg")
    val errorMessage: String = "Success",

    /**
     * 返回数据，有些接口不一定返回数据，故可为空
     */
    @SerializedName("data")
    val data: Any? = null
) {
    companion object {
        /**
         * The values match the constructor defaults, so success(7) equals SdkResponse(7).
         */
        fun success(requestId: Int, data: Any? = null): SdkResponse {
            return SdkResponse(
                requestId = requestId,
                errorCode = 0,
                errorMessage = "Success",
                data = data
            )
        }

        /**
         * errorCode is taken as given, so passing 0 yields a reply that counts as success.
         */
        fun error(requestId: Int, errorCode: Int, errorMessage: String): SdkResponse {
            return SdkResponse(
                requestId = requestId,
                errorCode = errorCode,
                errorMessage = errorMessage,
                data = null
            )
        }
    }
}
