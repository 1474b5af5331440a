package com.moloco.sdk.internal.publisher.nativead

import com.moloco.sdk.acm.recorder.MetricsRecorder
import com.moloco.sdk.internal.ortb.model.Bid
import com.moloco.sdk.internal.publisher.AdShowFactory
import com.moloco.sdk.internal.publisher.AdShowRequest
import com.moloco.sdk.internal.publisher.nativead.model.NativeAdResponse
import com.moloco.sdk.internal.services.AppLifecycleTracker
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.createAdInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilder
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentHttpRequest

/**
 * Controller for managing native ad presentation and tracking.
 *
 * Handles click events, impression tracking, and ad show notifications.
 */
internal class NativeAdController(
    private val adUnitId: String,
    private val bid: Bid,
    private val ortbResponse: NativeAdResponse,
    private val appLifecycleTrackerService: AppLifecycleTracker,
    private val customUserEventBuilderService: CustomUserEventBuilder,
    private val adFormatType: AdFormatType,
    private val persistentHttpRequest: PersistentHttpRequest,
    private val externalLinkHandler: ExternalLinkHandler,
    private val metricsRecorder: MetricsRecorder,
) {

    /**
     * Tracks asset-related impressions and events.
     *
     * Manages sending impression trackers and event trackers for ad assets.
     */
    private class AssetTracker(
        private var urls: List<String>?,
        private var eventTrackers: List<NativeAdResponse.EventTracker>?,
        private val persistentHttpRequest: PersistentHttpRequest,
    ) {

        /**
         * Holds every URL already sent by trackImpressions, so repeated clicks fire each click
         * tracker only once per controller.
         */
        private val trackedUrls = mutableSetOf<String>()

        /**
         * Sends all pending impression tracker URLs and the URLs of event trackers
         * with type [EventType.IMPRESSION] and method [EventMethod.IMAGE].
         * The pending lists are cleared afterwards, so a later flush sends nothing.
         */
        fun flush() {
            urls?.forEach {
                persistentHttpRequest.send(it)
            }
            // Clearing the list makes flush one-shot; showing the ad a second time sends no
            // further impression trackers.
            urls = null

            eventTrackers?.forEach {
                // Only trackers that are impression events sent as plain requests are fired here;
                // any other type or method, and any tracker without a URL, is skipped.
                if (it.url != null
                    && it.eventType == EventType.IMPRESSION
                    && it.method == EventMethod.IMAGE
                ) {
                    persistentHttpRequest.send(it.url)
                }
            }
            eventTrackers = null
        }

        /**
         * Sends each of the given URLs, skipping any URL already sent by this tracker.
         */
        fun trackImpressions(urls: List<String>) {
            for (url in urls) {
                // Duplicates within one list are also sent once, because the set is updated inside
                // the loop.
                if (url !in trackedUrls) {
                    persistentHttpRequest.send(url)
                    trackedUrls.add(url)
                }
            }
        }

        /** Event type value of impression event trackers. */
        object EventType {
            const val IMPRESSION = 1
        }

        /** Tracking method value of event trackers sent as plain requests. */
        object EventMethod {
            const val IMAGE = 1
        }
    }

    /**
     * Built in declaration order at construction time; both use constructor properties, so they
     * must stay after the constructor parameters they read.
     */
    private val adShow = buildAdShow()
    private val assetTracker = buildAssetTracker()

    private fun buildAdShow() =
        AdShowFactory.create(
            activityProvider = null,
            appLifecycleTracker = appLifecycleTrackerService,
            customUserEventBuilder = customUserEventBuilderService,
            extractBidResponse = { bid.ext.bidResponse },
            createShowRequest = {
                val url = bid.showRequestUrl
                if (url != null) {
                    // With no show request URL the factory gets null, so no show request is built
                    // for this bid.
                    AdShowRequest(url, bid.showRequestData)
                } else {
                    null
                }
            },
            adFormatType = adFormatType,
            metricsRecorder = metricsRecorder,
        )

    private fun buildAssetTracker() = AssetTracker(
        urls = ortbResponse.impressionTrackerUrls,
        eventTrackers = ortbResponse.eventTrackers,
        persistentHttpRequest = persistentHttpRequest,
    )

    internal fun handleClick() {
        // With no link, click trackers and navigation are skipped, but the click is still reported
        // to adShow.
        ortbResponse.link?.let {
            assetTracker.trackImpressions(it.clickTrackerUrls)
            externalLinkHandler.handle(it.url)
        }
        adShow.onAdClicked(createAdInfo(adUnitId))
    }

    internal fun handleShow() {
        // Trackers are flushed before the show success is reported; because flush clears its
        // lists, repeated calls report success again without resending impressions.
        assetTracker.flush()
        adShow.onAdShowSuccess(createAdInfo(adUnitId))
    }
}
