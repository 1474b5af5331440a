/*
 * Fetches ad unit configuration by posting a JSON request to a fixed path under the base URL and
 * wraps the reply in an AdConfigResult. The factory pairs the service with a network client that
 * has logging and compression turned on. getAdUnitConfig builds the URL and request, sends them on
 * the IO dispatcher and copies the response etag onto the data. On a failed result or an exception
 * it reports an error event and returns a result whose data and etag are null. getAdUnitConfigs
 * runs the single fetch once per builder, one after another.
 */
package com.game.opsdk.ad.network

import com.game.opsdk.ad.model.AdConfigResult
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.report.AdEventReporter
import com.game.opsdk.network.api.OPNetworkApi
import com.game.opsdk.network.config.NetworkConfig
import com.game.opsdk.utils.GsonUtil
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 广告单元配置服务
 * 负责调用广告单元配置接口获取配置信息
 */
class AdUnitConfigService(
    private val baseUrl: String,
    private val networkApi: OPNetworkApi
) {

    companion object {
        private const val API_PATH = "/service_aps/ad_unit/get_info"

        /**
         * Gives callers a ready service without building a NetworkConfig or OPNetworkApi
         * themselves.
         */
        fun create(baseUrl: String): AdUnitConfigService {
            val networkConfig = NetworkConfig(
                enableLogging = true,
                enableCompression = true
            )
            val networkApi = OPNetworkApi.createWithConfig(networkConfig)
            return AdUnitConfigService(baseUrl, networkApi)
        }
    }

    /**
     * 获取单个广告单元配置（直接返回单个对象）
     * @param requestBuilder 请求构建器
     * @return 广告单元配置对象
     */
    suspend fun getAdUnitConfig(
        requestBuilder: AdUnitConfigRequestBuilder
    ): AdConfigResult = withContext(Dispatchers.IO) {
        // Any exception from request building, serialization, logging or sending is reported and
        // turned into a null-data result, so this method does not throw it to the caller.
        try {
            val url = buildUrl()
            val (request, headers) = buildRequest(requestBuilder)

            // 记录请求日志
            val jsonRequestBody = GsonUtil.gsonWithoutNulls.toJson(request)
            OpLogUtil.d("Requesting ad unit config: $url")
            OpLogUtil.json(" $jsonRequestBody")

            // 使用NetworkApi发送请求
            val result = networkApi.postJson(url, jsonRequestBody, headers, OPAdData::class.java)

            // A successful result can still carry null data; the safe calls then skip the etag
            // copy and the log, and the returned result has null adData with etag "".
            if (result.isSuccess) {
                val opAdData = result.data
                // A missing response etag becomes "", so a success result always has a non-null
                // etag, while failure results below use null.
                opAdData?.etag = result.etag ?: ""

                opAdData?.apply {
                    OpLogUtil.d("","${adUnitId}"+
                            "${adUnitConfigs.maxUsrLevelCtrl}," +
                            "\n max智能瀑布流的加载策略 maxWtfStrategy =  ${adUnitConfigs.maxWtfStrategy}," +
                            " \n 广告关闭后是否请求广告 reqAfterCls =  ${adUnitConfigs.reqAfterCls}," +
                            "\n 定时请求广告时间 reqAutoT =  ${adUnitConfigs.reqAutoT}," +
                            "\n 每天展示的次数 reqMaxT =  ${adUnitConfigs.reqMaxT}," +
                            "\n 并行请求 requestParallel =  ${adUnitConfigs.requestParallel}," +
                            "\nappharbr开关 mibefenMaterialSwitch =  ${adUnitConfigs.mibefenMaterialSwitch}"+abExperimentProcessing)
                }
                val configResult = AdConfigResult(
                    adData = opAdData,
                    etag = result.etag ?: ""
                )
                configResult
            } else {
                // The same error code "2" is reported here and in the catch block.
                OpLogUtil.e("Failed to load ad unit config: $result")
                // 上报错误事件
                AdEventReporter.reportConfigUpdateError(
                    errorCode = "2",
                    errorMessage = result.message ?: "获取配置时发生异常",
                )
                AdConfigResult(
                    adData = null,
                    etag = null
                )
            }

        } catch (e: Exception) {
            OpLogUtil.e("Exception while loading ad unit config", e)
            // 上报异常事件
            AdEventReporter.reportConfigUpdateError(
                errorCode = "2",
                errorMessage = e.message ?: "获取配置时发生异常",
            )
            // 返回空配置而不是抛出异常
            AdConfigResult(
                adData = null,
                etag = null
            )
        }
    }

    /**
     * 批量获取广告单元配置
     * 逐个加载配置
     * @param requestBuilders 请求构建器列表
     * @return 配置结果映射，key为广告单元ID，value为广告单元配置
     */
    suspend fun getAdUnitConfigs(
        requestBuilders: List<AdUnitConfigRequestBuilder>
    ): Map<String, OPAdData> = withContext(Dispatchers.IO) {
        val results = mutableMapOf<String, OPAdData>()

        for (builder in requestBuilders) {
            // Each fetch finishes before the next starts. Failed units are left out, and a
            // repeated adUnitId keeps only the later successful data.
            val config = getAdUnitConfig(builder)
            config.adData?.let { adData ->
                results[builder.adRequestData.adUnitId] = adData
            }
        }

        // With 3 builders where one fails, this logs "Loaded 2/3".
        OpLogUtil.d("Loaded ${results.size}/${requestBuilders.size} ad unit configs")

        results
    }

    /**
     * 构建请求URL
     * @return 完整的请求URL
     */
    private fun buildUrl(): String {
        // Trimming both sides leaves exactly one slash at the join, so "base/" and
        // "/service_aps/ad_unit/get_info" give "base/service_aps/ad_unit/get_info".
        return "${baseUrl.trimEnd('/')}/${API_PATH.trimStart('/')}"
    }

    /**
     * 构建请求对象和请求头
     * @param requestBuilder 请求构建器
     * @return 包含请求对象和请求头的Pair
     */
    private fun buildRequest(
        requestBuilder: AdUnitConfigRequestBuilder
    ): Pair<AdUnitConfigRequest, Map<String, String>> {
        // The current time in milliseconds, as a decimal string, is taken fresh for each request.
        val timestamp = System.currentTimeMillis().toString()

        val request = AdUnitConfigRequest(
            sdkKey = requestBuilder.sdkKey,
            reqId = requestBuilder.reqId,
            etag = requestBuilder.etag,
            requestAdData = requestBuilder.adRequestData,
            timestamp = timestamp
        )

        // 构建请求头
        val headers = mutableMapOf<String, String>()

        // The header map stays empty, so postJson gets no extra headers from this service.
        return Pair(request, headers)
    }
}
