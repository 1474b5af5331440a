/*
 * Posts one event bundle as JSON to the client's upload URL and turns the outcome into an Event:
 * the shared default event on success, otherwise an ErrorResult whose code is -1 when an exception
 * was thrown.
 */
package analytics.upload

import com.game.opsdk.analytic.core.model.EventBundle
import com.game.opsdk.utils.log.OpLogUtil
import java.io.IOException

class PostEventCoroutine(
    private val client: UploadClient,
    private val event: EventBundle,
) {

    suspend fun execute(): Event {
        return try {
            OpLogUtil.d("发送POST请求开始：${client.url}")
            val response = client.api.postJson(client.url, event)
            OpLogUtil.d("发送POST请求结束：${response.isOk}")
            if (response.isOk) {
                DefaultEvent.instance
            } else {
                // A null server message becomes "Unknown error"; the server's own code is kept.
                ErrorResult("msg :   ${response.msg ?: "Unknown error"}", response.code)
            }
        } catch (e: IOException) {
            ErrorResult("Network error: ${e.message}", -1)
        } catch (e: Exception) {
            ErrorResult("Unexpected error: ${e.message}", -1)
        }
    }
}
