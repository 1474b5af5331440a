/*
 * For any response whose Content-Encoding is gzip in any letter case, drops that header and
 * replaces the body with a GzipResponseBody wrapper; other responses are returned as received.
 */
package app.analytics

import okhttp3.Interceptor
import okhttp3.Response

/**
 * GzipResponseInterceptor负责处理GZIP响应解压缩的OkHttp拦截器
 */
class GzipResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        // 处理响应解压缩
        val contentEncoding = response.header("Content-Encoding")
        if (contentEncoding != null && contentEncoding.equals("gzip", ignoreCase = true)) {
            // 构建新的响应
            return response.newBuilder()
                .removeHeader("Content-Encoding")
                .body(response.body?.let { GzipResponseBody(it) })
                .build()
        }

        return response
    }
}
