/*
 * Flushes batches periodically while the coroutine is active and the app is in the foreground. It
 * rereads flushIntervalMs on each turn and checks the foreground flag again after each delay, so
 * backgrounding during a wait stops the loop before flushIfReady.
 */
package upload

import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.flushLoop(owner: UploadManager) {
    while (isActive && owner.inForeground) {
        val interval = owner.config.batchConfig.flushIntervalMs
        delay(interval)
        if (!owner.inForeground) {
            OpLogUtil.d("UploadManager", "App entered background, stopping batch scheduler")
            break
        }

        // Flush check after every interval.
        owner.flushIfReady()
    }
}
