/*
 * Saves a batch of events through the upload manager's storageManager when invoked, the same call
 * FlushBatchLambda makes.
 */
package upload

import analytics.QueuedEvent

/**
 * 保存批次事件到本地存储
 */
 internal class SaveBatchLambda(
    private val uploadManager: UploadManager,
    private val events: List<QueuedEvent>
) {
    suspend operator fun invoke() {

        var saveEvents = events
        uploadManager.storageManager.let { storage ->
            storage.save(saveEvents)
        }
    }
}
