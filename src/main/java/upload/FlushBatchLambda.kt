/*
 * Passes one fixed batch of events to the upload manager's storageManager save call when invoked.
 */
package upload

import analytics.QueuedEvent

/**
 * 将批次事件交给存储管理器保存
 */
internal class FlushBatchLambda(
    private val uploadManager: UploadManager,
    private  val events:List<QueuedEvent>,
) {

    suspend operator fun invoke() {
        uploadManager.storageManager.save(events)
    }

}
