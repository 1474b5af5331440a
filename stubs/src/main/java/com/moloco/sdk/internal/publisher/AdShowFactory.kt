// Stand-in for Moloco SDK factory AdShowFactory: makes the AdShowListener that reports an ad's show and clicks;
// here it records them.
package com.moloco.sdk.internal.publisher

import android.app.Activity
import com.moloco.sdk.acm.recorder.MetricsRecorder
import com.moloco.sdk.internal.services.AppLifecycleTracker
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdShowListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilder

object AdShowFactory {
    fun create(
        activityProvider: (() -> Activity?)?,
        appLifecycleTracker: AppLifecycleTracker,
        customUserEventBuilder: CustomUserEventBuilder,
        extractBidResponse: () -> String?,
        createShowRequest: () -> AdShowRequest?,
        adFormatType: AdFormatType,
        metricsRecorder: MetricsRecorder,
    ): AdShowListener = object : AdShowListener {
        override fun onAdShowSuccess(molocoAd: MolocoAd) {
            metricsRecorder.record("show_success", adFormatType.name)
        }

        override fun onAdClicked(molocoAd: MolocoAd) {
            metricsRecorder.record("click", adFormatType.name)
        }
    }
}
