/*
 * Models a download's state as a closed set: in progress with a file and byte counts, complete
 * with a file, or failed with a MediaDownloadStates result.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaDownloadStates
import java.io.File

sealed class DownloadStatus {
    data class InProgress(
        val file: File,
        val progress: Progress
    ) : DownloadStatus()

    data class Complete(
        val file: File
    ) : DownloadStatus()

    data class Failure(
        val failure: MediaDownloadStates.DownloadResult.DownloadFailure
    ) : DownloadStatus()


    data class Progress(
        val bytesDownloaded: Long,
        val totalBytes: Long,
    )
}
