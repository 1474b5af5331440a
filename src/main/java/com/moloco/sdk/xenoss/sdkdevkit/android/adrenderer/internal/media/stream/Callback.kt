/*
 * Each of the four calls carries one kind of download update, and status exposes the latest one
 * the implementer recorded.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream

import java.io.File

/**
 * Receives a media download's progress and keeps its latest status.
 */
interface Callback {
    val status: DownloadStatus

    fun onFile(file: File)

    fun onProgress(file: File, progress: DownloadStatus.Progress)

    fun onComplete(result: DownloadStatus.Complete)

    fun onFailure(error: DownloadStatus.Failure)
}
