/*
 * Retries a request through the rest of the OkHttp chain up to maxRetries extra times, blocking
 * the calling thread between attempts with LockSupport.parkNanos. While attempts remain, a
 * response with status 408 or any 5xx is closed and retried; on the last attempt any response is
 * returned as is. Timeouts, connection, unknown host and no-route errors are retryable, as are SSL
 * exceptions whose message mentions a closed connection, a reset or a broken pipe. Any other
 * IOException is rethrown at once, and so is a retryable one on the last attempt.
 */
package app.analytics

import com.game.opsdk.utils.log.OpLogUtil
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.locks.LockSupport
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * With the defaults, a request gets at most four attempts, the first with delay base 1000 ms.
 */
class RetryInterceptor(
    private val maxRetries: Int = 3,
    private val retryDelayMs: Long = 1000,
    private val exponentialBackoff: Boolean = true
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var exception: Throwable? = null
        var consecutiveTimeouts = 0

        // 尝试1 + maxRetries 次请求
        for (attempt in 0..maxRetries) {
            try {
                val request = chain.request()
                val response = chain.proceed(request)

                // 检查HTTP状态码是否需要重试
                if (attempt < maxRetries && (response.code in 500..599 ||
                            response.code == 408 || response.code == 503 || response.code == 504)) {
                    // 仅对服务器错误和网关超时进行重试
                    if (attempt < maxRetries) {
                        val backoffMs = if (exponentialBackoff) {
                            // With 1000 ms the delays are 1000, 2000 and 4000 ms for attempts 0, 1
                            // and 2. The 2^attempt multiplier is capped at 30, so from attempt 5
                            // on (32 > 30) the delay stays at 30 × retryDelayMs.
                            retryDelayMs * (1L shl attempt).coerceAtMost(30L) // 防止溢出
                        } else {
                            retryDelayMs
                        }

                        OpLogUtil.w("CoroutineRetryInterceptor", "Response retry needed (code: ${response.code}), attempt $attempt, will retry after ${backoffMs}ms")

                        // 重试前释放上一次的响应
                        response.close()

                        // The milliseconds are converted to nanoseconds. parkNanos may return
                        // early, for example on interrupt, so the wait is at most about backoffMs.
                        if (backoffMs > 0 && backoffMs >= 1) {
                            LockSupport.parkNanos(backoffMs * 1_000_000)
                        }
                        continue // 继续下一次尝试
                    }
                }

                // 请求成功或不需要重试的错误

                if (attempt > 0) { OpLogUtil.d("CoroutineRetryInterceptor", "Request succeeded after $attempt retry attempts") }
                // Reached on success, on a status that is not retried, or on the last attempt
                // whatever the status.
                return response
            } catch (e: IOException) {
                // 网络相关错误 - 检查是否应该重试
                exception = e

                // 更全面的网络相关错误类型判断
                val isRetryable = e is SocketTimeoutException ||
                        e is ConnectException ||
                        e is UnknownHostException ||
                        e is NoRouteToHostException ||
                        (e is SSLHandshakeException || e is SSLException) &&
                                (e.message?.contains("connection closed", ignoreCase = true) == true ||
                                        e.message?.contains("Connection reset", ignoreCase = true) == true ||
                                        e.message?.contains("Broken pipe", ignoreCase = true) == true)

                // The retry condition is checked first, so no delay is computed for a failure that
                // will be rethrown.
                if (attempt < maxRetries && isRetryable) {
                    if (e is SocketTimeoutException) {
                        // This counts timeouts in a row; any other retryable error resets it to
                        // zero.
                        consecutiveTimeouts++
                    } else {
                        consecutiveTimeouts = 0
                    }

                    // 根据错误类型和尝试次数计算延迟
                    val backoffMs = if ((e is SSLHandshakeException ||
                        e is SSLException) && attempt == 0) {
                        // 第一次SSL错误，使用更长的延迟
                        2000L // 2秒
                    } else if ((e is SSLHandshakeException || e is SSLException) && attempt == 1) {
                        // 对于连续的SSL错误，使用更长延迟避免频繁请求
                        3000L // 3秒
                    } else if (e is SocketTimeoutException && attempt == 0) {
                        // 第一次超时使用较短延迟
                        500L // 0.5秒
                    } else if (e is SocketTimeoutException && attempt == 1) {
                        // 第二次超时
                        if (consecutiveTimeouts >= 2) {
                            // A timeout on attempt 0 followed by another on attempt 1 waits 2000
                            // ms.
                            2000L
                        } else {
                            // A connect error on attempt 0 followed by a timeout on attempt 1
                            // waits 1000 ms.
                            1000L
                        }
                    } else if (exponentialBackoff) {
                        // 指数退避，带上限
                        retryDelayMs * (1L shl attempt).coerceAtMost(30L) // 防止溢出
                    } else {
                        // SSL failures wait 2000 then 3000 ms, and a first timeout waits 500 ms.
                        // All other cases use the general delay, e.g. a ConnectException on
                        // attempt 2 waits 1000 × 4 = 4000 ms with the defaults.
                        retryDelayMs
                    }

                    // 记录重试信息
                    if (backoffMs > 0) {
                        OpLogUtil.w("CoroutineRetryInterceptor", "Retry attempt $attempt failed: ${e.message}, will retry after ${backoffMs}ms")

                        // Only a positive delay parks; a retryDelayMs of zero or less gives an
                        // immediate retry for errors not covered by the fixed delays.
                        if (backoffMs > 0 && backoffMs >= 1) {
                            LockSupport.parkNanos(backoffMs * 1_000_000)
                        }
                    } else {
                        // Logged at debug level, because no wait happens before the next attempt.
                        OpLogUtil.d("CoroutineRetryInterceptor", "Retry attempt $attempt failed: ${e.message}, will retry immediately")
                    }

                    continue // 继续下一次尝试
                }
                // 不可重试或已达最大重试次数
                OpLogUtil.e("CoroutineRetryInterceptor", "Retry attempt $attempt failed: ${e.message}, not retryable")

                // The original exception reaches the caller unchanged.
                throw e
            }
        }

        // 理论上不会到达这里，因为上面的循环要么返回响应，要么抛出异常
        throw exception ?: IOException("Max retries exceeded")
    }
}
