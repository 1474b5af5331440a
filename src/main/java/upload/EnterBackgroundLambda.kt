/*
 * Stops the upload manager's batch scheduler and logs it, for when the app goes to the background.
 */
package upload

import com.game.opsdk.utils.log.OpLogUtil

/**
 * 进入后台
 * 介绍：应用进入后台时停止任务
 * log_tag：UploadManager
 */
internal class EnterBackgroundLambda(private val uploadManager: UploadManager) {
    suspend operator fun invoke() {
            uploadManager.stopBatchScheduler()
            OpLogUtil.d("UploadManager", "应用进入后台，停止任务")
    }


}
