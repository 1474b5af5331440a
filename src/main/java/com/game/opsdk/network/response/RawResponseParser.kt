/*
 * Wraps the OkHttp Response, unread, as the data of a code-0 result even for an error status,
 * where only msg "Failed" shows the difference. parseBody always returns parseError (-2).
 */
package com.game.opsdk.network.response

/**
 * 原始响应解析器
 */
class RawResponseParser : ResponseParser<okhttp3.Response> {
    
    override fun parse(response: okhttp3.Response): ApiResult<okhttp3.Response> {
        // 对于原始响应，我们直接返回成功的结果
        return ApiResult.success(response, if (response.isSuccessful) "Success" else "Failed")
    }
    
    override fun parseBody(responseBody: String): ApiResult<okhttp3.Response> {
        // RawResponseParser不支持直接解析响应体字符串
        return ApiResult.parseError("RawResponseParser should not parse body")
    }
}
