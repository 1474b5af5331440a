// Stand-in for Moloco SDK class MediaDownloadStates: the result of a media download.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

object MediaDownloadStates {
    /** How a download ended. */
    sealed class DownloadResult {
        /** The download failed, with the reason. */
        class DownloadFailure(val reason: String) : DownloadResult()
    }
}
