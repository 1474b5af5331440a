/*
 * Tracks one media download's status: each Callback method first stores the new value in _status,
 * then passes it to any listener the flow has installed, so status reads stay current even with no
 * collector. The flow emits only events raised after collection starts, never the current status,
 * and a new collection replaces the listeners.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream

import java.io.File
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

class AdFormatInfo(
    initialStatus: DownloadStatus,
) : Callback {
    private var onFile: ((File) -> Unit)? = null
    private var onProgress: ((File, DownloadStatus.Progress) -> Unit)? = null
    private var onComplete: ((DownloadStatus.Complete) -> Unit)? = null
    private var onFailure: ((DownloadStatus.Failure) -> Unit)? = null

    // Forwards status changes to collectors; the listeners are cleared once collection stops.
    val flow: Flow<DownloadStatus> = callbackFlow {
        // No byte counts are known when the file first appears, so this emits Progress(0, 0),
        // matching what onFile stores in _status.
        onFile = { file ->
            trySend(
                DownloadStatus.InProgress(
                    file = file,
                    progress = DownloadStatus.Progress(0, 0)
                )
            )
        }
        onProgress = { file, progress ->
            trySend(
                DownloadStatus.InProgress(
                    file = file,
                    progress = progress,
                )
            )
        }
        onComplete = { result ->
            trySend(result)
        }
        onFailure = { error ->
            trySend(error)
        }
        // Clearing the listeners on cancellation stops Callback methods from sending into a closed
        // channel; the unlimited buffer keeps trySend from dropping events while the channel is
        // open.
        awaitClose {
            onFile = null
            onProgress = null
            onComplete = null
            onFailure = null
        }
    }.buffer(Channel.UNLIMITED)

    /**
     * Starts at the constructor's value and is overwritten by every Callback method, whether or
     * not anyone collects the flow.
     */
    private var _status: DownloadStatus = initialStatus
    override val status: DownloadStatus get() = _status

    override fun onFile(file: File) {
        _status = DownloadStatus.InProgress(file, DownloadStatus.Progress(0, 0))
        onFile?.invoke(file)
    }

    override fun onProgress(file: File, progress: DownloadStatus.Progress) {
        _status = DownloadStatus.InProgress(file, progress)
        onProgress?.invoke(file, progress)
    }

    override fun onComplete(result: DownloadStatus.Complete) {
        _status = result
        onComplete?.invoke(result)
    }

    override fun onFailure(error: DownloadStatus.Failure) {
        _status = error
        onFailure?.invoke(error)
    }
}
