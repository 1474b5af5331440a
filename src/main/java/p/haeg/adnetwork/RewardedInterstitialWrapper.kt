/*
 * Wraps a GAM rewarded interstitial so the wrapper sees each loaded ad before the publisher's own
 * callbacks do. The publisher loads with the shared LoadCallback returned by getAdObject. On
 * success it either passes an unverified ad straight through, or it stores the ad, builds its info
 * and requests handling on the wrapper's scope. It then switches to Main to notify the publisher,
 * attach a paid-event forwarder and swap ContentCallback in through stopAd. ContentCallback relays
 * each full-screen event to the publisher's saved callback and drops the ad after dismissal or a
 * show failure.
 */
package p.haeg.adnetwork

import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RewardedInterstitialWrapper(
    private val mediationParams: MediationParams
) : AdUnitController<AHGAMRewardedInterstitialAd>(mediationParams) {

    // Callbacks bound to this wrapper instance
    private val loadCallback = LoadCallback(this)
    /**
     * stopAd installs this instance on the loaded ad, in place of the ad's earlier callback, which
     * onAdLoaded saves first in fullScreenContentCallback.
     */
    private val contentCallback = ContentCallback(this)

    override fun startAd() {
        // No-op
    }

    /**
     * The swap happens only once adNetworkHandler is non-null, which onAdLoaded sets from
     * currentRequest. With a null handler the ad keeps its own callback and no event passes
     * through ContentCallback.
     */
    override fun stopAd() {
        val handler = adNetworkHandler
        if (handler != null) {
            adObjectRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = contentCallback
        }
    }

    override fun prepareAd() {
        // No-op
    }

    /**
     * Every call returns the same LoadCallback instance, so createAdObject also hands out that one
     * object rather than building a new one.
     */
    override fun getAdObject(): RewardedInterstitialAdLoadCallback {
        return loadCallback
    }

    override fun createAdObject(): RewardedInterstitialAdLoadCallback = getAdObject()

    // The publisher's own full screen callback, taken from the loaded ad
    var fullScreenContentCallback: FullScreenContentCallback? = null

    // Paid-event forwarder attached to the currently loaded ad
    private var pendingCallback: AdScopeJob? = null

    /**
     * A null forwarder is skipped; otherwise it is cleared before the field is reset.
     */
    fun clearPendingCallback() {
        val callback = pendingCallback
        callback?.clear()
        pendingCallback = null
    }

    /**
     * Wraps a RewardedInterstitialAdLoadCallback to intercept ad load results.
     *
     * - On success: unless the ad is reported as not verified, records the adapter details from
     *   RewardedInterstitialAd.responseInfo, requests the ad handling in a coroutine and then
     *   invokes the original callback on the Main dispatcher.
     * - On failure: Delegate to the original callback if provided.
     */
    private class LoadCallback(
        private val wrapper: RewardedInterstitialWrapper
    ) : RewardedInterstitialAdLoadCallback() {
        /**
         * Handles failure of ad loading.
         * [loadAdError] error that occurred during loading.
         */
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // The error reaches the publisher only when adListener is a
            // RewardedInterstitialAdLoadCallback; any other listener type gets nothing.
            super.onAdFailedToLoad(loadAdError)
            (wrapper.mediationParams.adListener as? RewardedInterstitialAdLoadCallback)?.onAdFailedToLoad(loadAdError)
        }

        /**
         * The forwarder receives a getter and a setter for the ad's onPaidEventListener, plus the
         * wrapper's scope and event dispatcher. It is stored as pendingCallback, replacing any
         * earlier one.
         */
        private fun wrapLoadedAd(rewardedAd: RewardedInterstitialAd) {
            wrapper.pendingCallback = AdScopeJob(
                { rewardedAd.onPaidEventListener },
                { rewardedAd.onPaidEventListener = it },
                wrapper.scope,
                wrapper.eventDispatcher
            )
        }

        /**
         * Handles successful ad loading.
         * [rewardedAd] The loaded rewarded interstitial ad.
         */
        override fun onAdLoaded(rewardedAd: RewardedInterstitialAd) {
            super.onAdLoaded(rewardedAd)
            // restart runs first, before both the unverified path and the normal path below.
            wrapper.restart()
            val notVerifyReason = AdSdkManager.notVerifyReason
            // With a reason set, the publisher gets onAdLoaded at once on this thread and the hub
            // is told the ad was analyzed with AdSdk.NONE and that reason. The ad is never stored,
            // so contentCallback is never attached.
            if (notVerifyReason != null) {
                val adListener =
                    wrapper.mediationParams.adListener as? RewardedInterstitialAdLoadCallback
                adListener?.onAdLoaded(rewardedAd)
                // notify analyzed
                wrapper.listenerHub?.notifyAdAnalyzed(
                    wrapper.adObjectRef?.get(),
                    AdFormat.REWARDED_INTERSTITIAL,
                    AdSdk.NONE,
                    rewardedAd.adUnitId,
                    notVerifyReason,
                    wrapper.ahListener
                )
                return
            }
            // This must precede createAdInfo, which reads rewardedInterstitialAd and asserts it is
            // non-null.
            wrapper.adObjectRef.get()?.rewardedInterstitialAd = rewardedAd
            // Picks the first adapter response with no error and a non-empty class name. For
            // example, responses [A failed, B "x.B", C "x.C"] give "x.B"; when none qualify, the
            // GAM name is used.
            var adapterClassName = rewardedAd.responseInfo.adapterResponses
                .filter { it.adError == null && !TextUtils.isEmpty(it.adapterClassName) }
                .map { it.adapterClassName }
                .firstOrNull()

            if (adapterClassName == null) {
                adapterClassName = AdSdk.GAM.getName()
            }

            wrapper.scope.launch {
                // The !! throws if adObjectRef has been cleared by the time the coroutine runs.
                val adInfo =
                    wrapper.createAdInfo(wrapper.adObjectRef.get()!!, null, null)

                AdResponseParser.forwardAdapterCredentials(rewardedAd.responseInfo, adInfo)
                AdResponseParser.forwardBiddingWinner(rewardedAd, adInfo, adapterClassName)

                val originalAdListener =
                    wrapper.mediationParams.adListener as? RewardedInterstitialAdLoadCallback

                wrapper.requestAds(rewardedAd, adInfo, adapterClassName)

                // When no request exists the coroutine ends here, so on this path the publisher's
                // onAdLoaded is never called.
                if (wrapper.handleNoRequest(
                        wrapper.currentRequest,
                        AdFormat.REWARDED_INTERSTITIAL
                    )
                ) return@launch

                // stopAd later depends on this value being non-null before it swaps the callback.
                wrapper.adNetworkHandler = wrapper.currentRequest?.getAdapter()
                wrapper.adNetworkHandler?.onAdLoaded(wrapper.currentRequest?.getAdObject())

                withContext(Dispatchers.Main) {
                    originalAdListener?.onAdLoaded(rewardedAd)
                    wrapper.onReset()

                    // The order matters. The publisher's callback is read from the ad before
                    // stopAd overwrites it with contentCallback; otherwise the saved value would
                    // be contentCallback itself and relayed events would loop back into it.
                    wrapLoadedAd(rewardedAd)
                    wrapper.fullScreenContentCallback = rewardedAd.fullScreenContentCallback
                    wrapper.stopAd()
                }
            }
        }
    }

    private class ContentCallback(
        private val wrapper: RewardedInterstitialWrapper
    ) : FullScreenContentCallback() {
        /**
         * Detaches this callback from the loaded ad and drops the ad from the wrapper.
         *
         * Triggered by:
         * - `onAdFailedToShowFullScreenContent` — ad failed to display.
         * - `onAdDismissedFullScreenContent`    — ad was closed.
         */
        private fun clearAdReference() {
            // The callback is detached first, because once the next line runs the ad can no longer
            // be reached through adObjectRef.
            wrapper.adObjectRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            wrapper.adObjectRef.get()?.rewardedInterstitialAd = null
        }

        override fun onAdClicked() {
            super.onAdClicked()
            wrapper.fullScreenContentCallback?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            wrapper.adNetworkHandler?.onAdClosed()

            // Everything after dismissal runs in the block given to awaitEvents with these four
            // event types, not directly in this callback.
            wrapper.eventDispatcher.awaitEvents(
                arrayOf(
                    AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                    AdEventType2.ON_AD_BLOCKED,
                    AdEventType2.ON_AD_CLOSED
                )
            ) {
                wrapper.restart()

                AdUtils.runOnMainThread {
                    wrapper.fullScreenContentCallback?.onAdDismissedFullScreenContent()
                    wrapper.onClose()
                }

                // This call follows the runOnMainThread call rather than sitting inside it.
                clearAdReference()
            }
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            wrapper.fullScreenContentCallback?.onAdFailedToShowFullScreenContent(adError)
            // Unlike dismissal, a show failure clears the ad at once, without awaiting events, and
            // then calls onAttach.
            clearAdReference()
            wrapper.onAttach()
        }

        override fun onAdImpression() {
            super.onAdImpression(); wrapper.fullScreenContentCallback?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()

            // The hub is marked disposed and the adapter receives the shown ad before the
            // publisher's callback runs; onDetach comes last.
            wrapper.listenerHub.markDisposed()

            wrapper.adNetworkHandler?.setAdObject(wrapper.adObjectRef.get()?.rewardedInterstitialAd)
            wrapper.fullScreenContentCallback?.onAdShowedFullScreenContent()
            wrapper.onDetach()
        }
    }

    /**
     * The saved publisher callback is dropped before super.show runs, and the paid-event forwarder
     * is cleared after it.
     */
    override fun show() {
        fullScreenContentCallback = null
        super.show()
        clearPendingCallback()
    }

    override fun createAdInfo(
        view: AHGAMRewardedInterstitialAd,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo {
        // As a side effect, adUnitId is set from the stored ad. The !! below throws unless
        // onAdLoaded has already stored the ad.
        val adObject = view.rewardedInterstitialAd
        adUnitId = adObject?.adUnitId
        return AdInstanceInfo(
            AdSdk.GAM,
            adObject!!,
            AdFormat.REWARDED_INTERSTITIAL,
            adObject.adUnitId
        )
    }

}
