/*
 * Logs each request and its response or failure through OpLogUtil under a configurable tag. Header
 * lines are added when level is at least HEADERS, and body content type and length when it is at
 * least BODY. Bodies are never read, only their metadata. Exceptions are logged and rethrown
 * unchanged, so the chain's result is never altered.
 */
package app.analytics

import com.game.opsdk.utils.log.OpLogUtil
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class LoggingInterceptor(
    private val tag: String = "BISDK-Network",
    private val level: LogLevel = LogLevel.BODY
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // NONE skips all logging and timing.
        if (level == LogLevel.NONE) {
            return chain.proceed(chain.request())
        }

        val originalRequest = chain.request()
        val requestStartTime = System.currentTimeMillis()
        val STime = requestStartTime;
        OpLogUtil.d(tag, "--> 发请求的开始时间: $STime")

        logRequest(originalRequest)

        try {
            val response = chain.proceed(originalRequest)
            // The duration covers everything after this interceptor in the chain, including the
            // network call.
            val duration = System.currentTimeMillis() - requestStartTime

            logResponse(response, duration)
            return response
        } catch (e: IOException) {
            // 网络错误，如连接问题等
            if (e is SocketTimeoutException ||e is ConnectException ||
                e is UnknownHostException || e is NoRouteToHostException) {
                // 网络相关错误，让OkHttp的重试机制处理
                val dTime = System.currentTimeMillis() - STime;
                // The elapsed time is measured from just before the request was logged until the
                // exception reached this interceptor.
                OpLogUtil.d(tag, "--> 发生超时时间: $dTime")
                OpLogUtil.e(tag, "<-- HTTP RETRYABLE ERROR (will retry): ${e.javaClass.simpleName}: ${e.message}")

            } else {
                // 其他IO错误
                logFailure(e)
            }
            // Rethrowing leaves retry and error handling to earlier interceptors and the caller.
            throw e
        }
    }

    fun logRequest(request: Request) {
        val url = request.url.toString()
        val method = request.method

        OpLogUtil.d(tag, "--> $method $url")

        if (level >= LogLevel.HEADERS) {
            request.headers.forEach { (name, value) ->
                OpLogUtil.d(tag, "--> $name: $value")
            }
        }

        if (level >= LogLevel.BODY) {
            request.body?.let { body ->
                OpLogUtil.d(tag, "--> Content-Type: ${body.contentType()}")
                // This logs -1 for bodies that report an unknown length, such as GzipRequestBody.
                OpLogUtil.d(tag, "--> Content-Length: ${body.contentLength()}")
            }
        }

        OpLogUtil.d(tag, "--> END $method")
    }

    fun logResponse(response: Response, durationMs: Long) {
        val url = response.request.url.toString()
        val code = response.code
        val message = response.message

        OpLogUtil.d(tag, "<-- $code $message $url (${durationMs}ms)")

        if (level >= LogLevel.HEADERS) {
            response.headers.forEach { (name, value) ->
                OpLogUtil.d(tag, "<-- $name: $value")
            }
        }

        if (level >= LogLevel.BODY) {
            val body = response.body
            // The body can be null, in which case both lines log "null".
            OpLogUtil.d(tag, "<-- Content-Type: ${body?.contentType()}")
            OpLogUtil.d(tag, "<-- Content-Length: ${body?.contentLength()}")
        }

        OpLogUtil.d(tag, "<-- END HTTP")
    }

    fun logFailure(e: IOException) {
        // The exception's toString gives its class name and message.
        OpLogUtil.e(tag, "<-- HTTP FAILED: $e")
    }
}
