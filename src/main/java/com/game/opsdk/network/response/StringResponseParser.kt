/*
 * Returns the response body as text. A non-2xx status becomes a failure carrying that status and
 * reason phrase, and a missing body counts as an empty string. A read IOException maps to -1 and
 * any other exception to -999.
 */
package com.game.opsdk.network.response

import java.io.IOException

/**
 * 字符串响应解析器
 */
class StringResponseParser : ResponseParser<String> {
    override fun parse(response: okhttp3.Response): ApiResult<String> {
        return try {
            if (!response.isSuccessful) {
                return ApiResult.failure(response.code, response.message)
            }
            
            val responseBody = response.body
            val content = responseBody?.string() ?: ""
            parseBody(content)
        } catch (e: IOException) {
            ApiResult.networkError("Network error: ${e.message}")
        } catch (e: Exception) {
            ApiResult.unknownError("Unknown error: ${e.message}")
        }
    }
    
    /**
     * Any string, blank included, is a code-0 success; no JSON envelope is looked for.
     */
    override fun parseBody(responseBody: String): ApiResult<String> {
        return ApiResult.success(responseBody, "Success")
    }
}
