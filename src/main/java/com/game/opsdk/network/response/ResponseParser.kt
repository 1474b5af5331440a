package com.game.opsdk.network.response

/**
 * 响应解析器接口
 */
interface ResponseParser<T> {
    /**
     * 解析OkHttp Response为ApiResult
     */
    fun parse(response: okhttp3.Response): ApiResult<T>
    
    /**
     * 解析响应体字符串为ApiResult
     */
    fun parseBody(responseBody: String): ApiResult<T>
}
