/*
 * Three request outcomes: success with data and response, failure with an optional response, or a
 * bare I/O error.
 */
package app.tracking

import java.io.IOException
import okhttp3.Response

/**
 * 网络结果类
 */
sealed class NetResult {
    data class Success(val data: Any?, val response: Response) : NetResult()
    data class Failure(val error: Throwable, val response: Response?) : NetResult()
    data class NetworkError(val error: IOException) : NetResult()
}
