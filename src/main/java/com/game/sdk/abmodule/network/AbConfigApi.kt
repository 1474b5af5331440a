/*
 * Fetches AB experiment config and its version number from a signed JSON POST endpoint, switching
 * to a test path when debug is on. Both calls run on Dispatchers.IO and send a body built only
 * from the builder's productId. Headers are signed over that exact JSON string. Neither call lets
 * an Exception escape: failures come back as a result with null data, or as version -1.
 */
package com.game.sdk.abmodule.network

import app.abtest.AbConfigResult
import app.abtest.AbTestRequest
import app.abtest.AbVersionData
import app.abtest.ExperimentConfig
import app.tracking.SignatureHeaderProvider
import com.game.opsdk.network.api.OPNetworkApi
import com.game.opsdk.network.config.NetworkConfig
import com.game.opsdk.utils.GsonUtil
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AbConfigApi(
    private val baseUrl: String,
    private val networkApi: OPNetworkApi
) {
    companion object {
        /**
         * 创建 AbConfigApi 实例
         */
        fun create(baseUrl: String): AbConfigApi {
            // Uses a default NetworkConfig; to use another configuration, build the OPNetworkApi
            // yourself and pass it to the constructor.
            val config = NetworkConfig()
            val networkApi= OPNetworkApi.createWithConfig(config)
            return AbConfigApi(baseUrl, networkApi)
        }
    }

    /**
     * 发起请求
     */
    suspend fun fetchConfig(
        enDebug: Boolean,
        requestBuilder: AbUnitConfigRequestBuilder
    ): AbConfigResult = withContext(Dispatchers.IO) {
        try {
            // Debug selects the test path. Both paths are relative and are joined by plain
            // concatenation, so baseUrl must end with a slash.
            val endpoint = if (enDebug) {
                "ab/v1.0/sdk/config/test"
            } else {
                "ab/v1.0/sdk/config"
            }
            val url = baseUrl+endpoint
            val requestBody = AbTestRequest(requestBuilder.productId)
            val requestJson = GsonUtil.gsonWithoutNulls.toJson(requestBody)
            // Headers are computed over requestJson, so the body must be sent exactly as
            // serialized here.
            val headers = SignatureHeaderProvider.buildHeaders(requestJson)

            OpLogUtil.d("ABModelTest", "Requesting AB config: $url")
            OpLogUtil.d("ABModelTest", "Request body: $requestJson")
            OpLogUtil.d("ABModelTest", "Request headers: $headers")

            val result = networkApi.postJson(url, requestJson, headers, ExperimentConfig::class.java)


            if (result.isSuccess) {
                // The message falls back from message to msg to an empty string; an empty etag
                // stands for none.
                AbConfigResult(
                    code =result.code,
                    message =result.message ?: result.msg ?: "",
                    data = result.data,
                    etag = result.etag ?: ""
                )
            } else {
                OpLogUtil.e("Failed to load AB config: $result")
                // On an unsuccessful response, the server code and message are kept, but data and
                // etag are dropped.
                AbConfigResult(
                    code = result.code,
                    message = result.message ?: result.msg ?: "",
                    data = null,
                    etag = ""
                )
            }
        } catch (e: Exception) {
            OpLogUtil.e("Exception while loading AB config", e)
            // Any exception becomes code -1, with its message cut to at most 1000 characters.
            AbConfigResult(
                code = -1,
                message = e.message?.take(1000) ?: "",
                data = null,
                etag = ""
            )
        }
    }

    /**
     * 获取version
     */
    suspend fun fetchVersion(
        enDebug: Boolean,
        requestBuilder: AbUnitConfigRequestBuilder
    ): AbVersionData = withContext(Dispatchers.IO) {
        try {

            val endpoint = if (enDebug) {
                "ab/v1.0/sdk/config/test"
            } else {
                "ab/v1.0/sdk/config"
            }
            // The version sits under the same path as the config with /version appended, for
            // example ab/v1.0/sdk/config/version outside debug.
            val url = baseUrl + endpoint + "/version"

            // 创建请求体
            val requestBody = AbTestRequest(requestBuilder.productId)
            val requestJson = GsonUtil.gsonWithoutNulls.toJson(requestBody)
            val headers = SignatureHeaderProvider.buildHeaders(requestJson)

            OpLogUtil.d("ABModelTest", "Requesting AB config: $url")
            OpLogUtil.d("ABModelTest", "Request body: $requestJson")
            OpLogUtil.d("ABModelTest", "Request headers: $headers")

            val result = networkApi.postJson(url, requestJson, headers, AbVersionData::class.java)

            // The full response is serialized and pretty-printed only in debug.
            if (enDebug) {
                OpLogUtil.d("网络 AB version 数据: \n ${GsonUtil.prettyGson.toJson(result)}")
            }

            if (result.isSuccess) {

                val wrapper = result.data
                // -1 marks an unknown version. It is returned when the payload or its value is
                // missing, on failure, and on exception alike.
                val versionValue = wrapper?.getVersionValue() ?: -1
                AbVersionData(versionValue)
            } else {
                OpLogUtil.e("失败获取 AB version 数据: $result")
                AbVersionData(-1)
            }
        } catch (e: Exception) {
            OpLogUtil.e("version的值异常", e)
            AbVersionData(-1)
        }
    }
}
