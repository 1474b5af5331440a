/*
 * Gzip-compresses outgoing request bodies of textual content types and marks them with
 * Content-Encoding: gzip. Requests that already carry any Content-Encoding, or have no body, no
 * content type or another type, pass through unchanged.
 */
package app.analytics

import okhttp3.Interceptor
import okhttp3.Response

class GzipRequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // 检查是否已经设置Content-Encoding，避免重复压缩
        if (request.header("Content-Encoding") != null) {
            return chain.proceed(request)
        }

        // 检查请求体是否存在
        val requestBody = request.body ?: return chain.proceed(request)

        // 检查内容类型，只压缩特定类型（如JSON、表单等文本内容）
        val contentType = requestBody.contentType()
        // Matching is by prefix on the full type string, so "application/json; charset=utf-8" is
        // compressed while "image/png" is not.
        if (contentType != null && shouldCompress(contentType.toString())) {
            val compressedRequest = request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method, GzipRequestBody(requestBody))
                .build()

            return chain.proceed(compressedRequest)
        }

        return chain.proceed(request)
    }

    /**
     * 判断特定内容类型是否适合压缩
     */
    private fun shouldCompress(contentType: String): Boolean {
        return contentType.startsWith("application/json") ||
                contentType.startsWith("application/xml") ||
                contentType.startsWith("text/") ||
                contentType.startsWith("application/x-www-form-urlencoded")
    }
}
