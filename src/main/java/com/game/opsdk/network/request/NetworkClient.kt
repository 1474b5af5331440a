package com.game.opsdk.network.request

import app.tracking.NetResult as NetworkResponse
import app.tracking.RequestOptions
import com.game.opsdk.network.response.ApiResult
import com.game.opsdk.network.response.ResponseParser
import okhttp3.Response

/**
 * 网络客户端接口
 */
interface NetworkClient {
    
    /**
     * 执行HTTP请求
     */
    suspend fun <T> request(
        options: RequestOptions, 
        responseParser: (Response) -> T
    ): NetworkResponse
    
    /**
     * 执行GET请求
     */
    suspend fun get(
        url: String,
        headers: Map<String, String> = emptyMap()
    ): NetworkResponse
    
    /**
     * 执行POST请求（JSON）
     */
    suspend fun postJson(
        url: String,
        json: String,
        headers: Map<String, String> = emptyMap()
    ): NetworkResponse
    
    /**
     * 健康检查
     */
    suspend fun healthCheck(url: String): Boolean
    
    /**
     * 执行请求并返回ApiResult
     */
    suspend fun <T> getApiResult(
        urlString: String,
        headers: Map<String, String> = emptyMap(),
        parser: ResponseParser<T>
    ): ApiResult<T>
    
    /**
     * 执行POST请求并返回ApiResult
     */
    suspend fun <T> postJsonApiResult(
        urlString: String,
        json: String,
        headers: Map<String, String> = emptyMap(),
        parser: ResponseParser<T>
    ): ApiResult<T>
    
    /**
     * 使用自定义解析器执行请求
     */
    suspend fun <T> requestApiResult(
        options: RequestOptions,
        parser: ResponseParser<T>
    ): ApiResult<T>
}
