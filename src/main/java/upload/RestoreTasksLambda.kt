/*
 * Reloads pending events through the upload manager, then makes sure the batch scheduler runs.
 */
package upload

import com.game.opsdk.utils.log.OpLogUtil

/**
 * 恢复定时器任务
 */
internal class RestoreTasksLambda(
    private val uploadManager: UploadManager
) {
    suspend operator fun invoke() {
        try {
            // 恢复待上传任务
            uploadManager.recoverPendingEvents().also {
                // This runs only after recovery returns; if recovery throws, the scheduler is not
                // started and the exception is only logged.
                uploadManager.ensureBatchScheduler()
            }
        } catch (e: Exception) {
            OpLogUtil.e("UploadManager", "恢复任务启动失败", e)
        }
    }


}
