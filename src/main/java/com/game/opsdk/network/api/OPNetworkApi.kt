/*
 * Wraps a network client in suspend GET and JSON POST helpers that return ApiResult values. The
 * companion factories build the one client that each instance holds. Each get and postJson
 * overload passes the URL, the headers and, for POST, a JSON body to that client, along with a
 * JsonResponseParser. The parser's arguments decide the result type: String, a Class, or a
 * TypeToken. Overloads that take an object turn it into JSON with the shared Gson instance before
 * sending.
 */
package com.game.opsdk.network.api

import client.NetworkClientImpl as NetworkClient
import com.game.opsdk.network.config.NetworkConfig
import com.game.opsdk.network.response.ApiResult
import com.game.opsdk.network.response.JsonResponseParser
import com.game.opsdk.utils.GsonUtil
import com.google.gson.reflect.TypeToken

/**
 * 网络请求 Api
 */
class OPNetworkApi private constructor(val networkClient: NetworkClient) {
    companion object {
        fun create(): OPNetworkApi {
            // Only these three switches are set. Other fields keep their NetworkConfig defaults:
            // 15000 connect, 45000 read and write, 3 retries, 1000 retry interval.
            val config = NetworkConfig(
                enableCompression = true,
                enableLogging = true,
                enableSignature = false
            )
            return OPNetworkApi(NetworkClient(config))
        }

        fun createWithConfig(config: NetworkConfig): OPNetworkApi {
            return OPNetworkApi(NetworkClient(config))
        }

        /**
         * Builds exactly as createWithConfig does, so signing depends only on the passed config's
         * enableSignature and key fields.
         */
        fun createWithSignature(config: NetworkConfig): OPNetworkApi {
            return OPNetworkApi(NetworkClient(config))
        }
    }

    // ========== Result-based methods ==========

    /**
     * GET 请求 - 返回 Result<String>
     */
    suspend fun get(
        url: String,
        headers: Map<String, String> = emptyMap()
    ): ApiResult<String> {
        // The parser gets neither dataClass nor typeToken, so only its String type argument sets
        // the result type.
        return networkClient.getApiResult(
            urlString = url,
            headers = headers,
            parser = JsonResponseParser<String>()
        )
    }

    /**
     * GET 请求 - 返回解析后的对象
     */
    suspend fun <T> get(
        url: String,
        headers: Map<String, String> = emptyMap(),
        dataClass: Class<T>
    ): ApiResult<T> {
        // The given Class is the parser's target, so ApiResult carries a T built from the response
        // body.
        return networkClient.getApiResult(
            urlString = url,
            headers = headers,
            parser = JsonResponseParser(dataClass = dataClass)
        )
    }

    /**
     * GET 请求 - 使用 TypeToken
     */
    suspend fun <T> get(
        url: String,
        headers: Map<String, String> = emptyMap(),
        typeToken: TypeToken<T>
    ): ApiResult<T> {
        // A TypeToken keeps generic arguments such as List<Item> that a plain Class cannot
        // express.
        return networkClient.getApiResult(
            urlString = url,
            headers = headers,
            parser = JsonResponseParser(typeToken = typeToken)
        )
    }

    /**
     * POST 请求 - 返回 Result<String>
     */
    suspend fun postJson(
        url: String,
        json: String,
        headers: Map<String, String> = emptyMap()
    ): ApiResult<String> {
        return networkClient.postJsonApiResult(
            urlString = url,
            json = json,
            headers = headers,
            parser = JsonResponseParser<String>()
        )
    }

    /**
     * POST 请求 - 返回解析后的对象
     */
    suspend fun <T> postJson(
        url: String,
        json: String,
        headers: Map<String, String> = emptyMap(),
        dataClass: Class<T>
    ): ApiResult<T> {
        return networkClient.postJsonApiResult(
            urlString = url,
            json = json,
            headers = headers,
            parser = JsonResponseParser(dataClass = dataClass)
        )
    }

    /**
     * POST 请求 - 将对象序列化为 JSON
     */
    suspend fun <T : Any> postJson(
        url: String,
        data: T,
        headers: Map<String, String> = emptyMap()
    ): ApiResult<String> {
        // A String argument picks the more specific String overload instead, so it is not encoded
        // again as a JSON string literal.
        val json = GsonUtil.gson.toJson(data)
        return networkClient.postJsonApiResult(
            urlString = url,
            json = json,
            headers = headers,
            parser = JsonResponseParser<String>()
        )
    }

    /**
     * POST 请求 - 使用 TypeToken
     */
    suspend fun <T> postJson(
        url: String,
        json: String,
        headers: Map<String, String> = emptyMap(),
        typeToken: TypeToken<T>
    ): ApiResult<T> {
        return networkClient.postJsonApiResult(
            urlString = url,
            json = json,
            headers = headers,
            parser = JsonResponseParser( typeToken = typeToken)
        )
    }

    /**
     * POST 请求 - 将请求对象序列化为 JSON，并将响应解析为对象
     */
    suspend fun <T, R> postJson(
        url: String,
        requestData: R,
        headers: Map<String, String> = emptyMap(),
        responseClass: Class<T>
    ): ApiResult<T> where R : Any {
        // R only shapes the request body, and the response type T comes from responseClass.
        val json = GsonUtil.gson.toJson(requestData)
        return networkClient.postJsonApiResult(
            urlString = url,
            json = json,
            headers = headers,
            parser = JsonResponseParser(dataClass = responseClass)
        )
    }

    suspend fun healthCheck(
        url: String
    ): Boolean {
        // Returns a plain Boolean rather than an ApiResult, so callers get no error details.
        return networkClient.healthCheck(url)
    }

}
