/*
 * Restarts batch scheduling when the app returns to the foreground. When hasPendingEvents reports
 * nothing waiting, it only logs and returns, so the scheduler stays stopped.
 */
package upload

import com.game.opsdk.utils.log.OpLogUtil

/**
 * 进入前台
 * 应用进入前台时恢复任务
 */
internal class EnterForegroundLambda(private val uploadManager: UploadManager) {
    suspend operator fun invoke() {
        // 如果没有待上传事件，不启动任务
        if (!uploadManager.hasPendingEvents()) {
            OpLogUtil.d("UploadManager","App entered foreground, no pending data, scheduler not started")
            return
        }

        uploadManager.ensureBatchScheduler()
        //重启定时器任务
        OpLogUtil.d("UploadManager", "App entered foreground, batch scheduler restarted")

    }

}
