/*
 * Routes Google Mobile Ads rewarded interstitial loads and full-screen events through the
 * mediation layer. The inner load callback either hands a loaded ad straight to the publisher's
 * listener or stores it on the wrapper held by adObjectRef and runs the mediation steps in a
 * coroutine. That coroutine ends on the main thread by saving the ad's existing full-screen
 * callback and replacing it with the inner content callback. The content callback then passes each
 * show, click, failure and dismissal event to the ad network handler and to the saved callback.
 * After a dismissal or a failure to show, it clears the ad from the wrapper.
 */
package p.haeg.adnetwork

import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Mediates rewarded interstitial ads for the Google Mobile Ads SDK.
 */
internal class RewardedInterstitialMediation(
    private val mediationParams: MediationParams
) : AdUnitController<AHAdmobRewardedInterstitialAd>(mediationParams) {

    /**
     * Holds the callback the ad carried before stopAd replaced it, so content events can still be
     * passed on to it; show sets it back to null.
     */
    var externalFullScreenCallback: FullScreenContentCallback? = null
    /**
     * Paid-event tracking job created in handleLoaded; it stays until releaseQueue clears it.
     */
    private var adScopeJob: AdScopeJob? = null

    private val loadCallback = LoadCallback()
    private val fullScreenCallback = ContentCallback()

    override fun getAdObject(): RewardedInterstitialAdLoadCallback = loadCallback

    override fun createAdObject(): RewardedInterstitialAdLoadCallback = adObject

    override fun show() {
        // Once this is cleared, later content events reach only the mediation's own handling,
        // unless a new load saves another callback.
        externalFullScreenCallback = null
        super.show()
        releaseQueue()
    }

    override fun prepareAd() {}

    // Attaches the mediation's full-screen callback to the loaded ad.
    override fun stopAd() {
        adNetworkHandler?.let {
            adObjectRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback =
                fullScreenCallback
        }
    }

    override fun startAd() {}

    /**
     * Clears the job before dropping it, and does nothing when no job exists, so calling it more
     * than once does no harm.
     */
    fun releaseQueue() {
        adScopeJob?.clear()
        adScopeJob = null
    }

    override fun createAdInfo(
        view: AHAdmobRewardedInterstitialAd,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo {
        // The wrapper must already hold the loaded ad: adUnitId is recorded first, then the
        // non-null assertion throws if the ad is missing.
        val internalAd = view.rewardedInterstitialAd
        adUnitId = internalAd?.adUnitId
        return AdInstanceInfo(
            AdSdk.ADMOB,
            internalAd!!,
            AdFormat.REWARDED_INTERSTITIAL,
            internalAd.adUnitId,
        )
    }

    private inner class LoadCallback : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)
            val instance = AdSdkManager.instance
            val verificationFailureReason = instance.notVerifyReason
            // Runs before the branch, so it happens on both paths.
            restart()
            // With no wrapper, or with a verification reason, mediation is skipped and the
            // publisher listener gets the ad directly. Only when a reason exists is the analysis
            // reported, with AdSdk.NONE.
            if (adObjectRef.get() == null || verificationFailureReason != null) {
                (mediationParams.adListener as? RewardedInterstitialAdLoadCallback)
                    ?.onAdLoaded(ad)
                if (verificationFailureReason != null) {
                    listenerHub.notifyAdAnalyzed(
                        adObjectRef.get(),
                        AdFormat.REWARDED_INTERSTITIAL,
                        AdSdk.NONE,
                        ad.adUnitId,
                        verificationFailureReason,
                        ahListener
                    )
                }
                return
            }

            adObjectRef.get()?.rewardedInterstitialAd = ad
            var adapterClassName: String? = null
            // Takes the first adapter response that has no error and a non-empty class name. For
            // example, [adapter X with an error, adapter Y without one] picks Y. If none qualify,
            // the AdMob name is used.
            ad.responseInfo.adapterResponses.find {
                it.adError == null && !TextUtils.isEmpty(it.adapterClassName)
            }?.let { adapterClassName = it.adapterClassName }
            val adapterName = adapterClassName ?: AdSdk.ADMOB.getName()

            // Credentials and the bidding winner are forwarded before requestAds. If
            // handleNoRequest says to stop, the handler is never set and the publisher is never
            // told about the ad.
            scope.launch {
                val adData = createAdInfo(adObjectRef.get()!!, null, null)
                AdResponseParser.forwardAdapterCredentials(
                    responseInfo = ad.responseInfo,
                    adData = adData
                )
                AdResponseParser.forwardBiddingWinner(
                    ad = ad,
                    adData = adData,
                    adapterClassName = adapterName
                )
                val appHarborListener =
                    mediationParams.adListener as? RewardedInterstitialAdLoadCallback
                requestAds(ad, adData, adapterName)
                val shouldStop =
                    handleNoRequest(currentRequest, AdFormat.REWARDED_INTERSTITIAL)
                if (shouldStop) return@launch

                adNetworkHandler = currentRequest?.getAdapter()

                adNetworkHandler?.onAdLoaded(currentRequest?.getAdObject())
                // The existing callback must be saved before stopAd, because stopAd overwrites it
                // with fullScreenCallback. stopAd attaches it only when a handler is set.
                withContext(Dispatchers.Main) {
                    appHarborListener?.onAdLoaded(ad)
                    handleLoaded(ad)
                    onReset()
                    externalFullScreenCallback = ad.fullScreenContentCallback
                    stopAd()
                }
            }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            val publisherEvents = mediationParams.publisherEvents
            (publisherEvents as? RewardedInterstitialAdLoadCallback)
                ?.onAdFailedToLoad(loadAdError)
        }

        private fun handleLoaded(ad: RewardedInterstitialAd) {
            // Gives the job a getter and a setter for the ad's paid-event listener, so the job can
            // read and replace that listener.
            adScopeJob = AdScopeJob(
                { ad.onPaidEventListener },
                { ad.onPaidEventListener = it },
                scope,
                eventDispatcher
            )
        }
    }

    private inner class ContentCallback : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adNetworkHandler?.onAdClosed()
            // The dismissal is finished only after the dispatcher resolves these events. Then the
            // listener is notified and onClose runs on the main thread, and the ad is cleared.
            eventDispatcher.awaitEvents(
                arrayOf(
                    AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                    AdEventType2.ON_AD_BLOCKED,
                    AdEventType2.ON_AD_CLOSED
                )
            ) {
                restart()
                AdUtils.runOnMainThread {
                    externalFullScreenCallback?.onAdDismissedFullScreenContent()
                    onClose()
                }
                cleanupAd()
            }
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            listenerHub.markDisposed()
            // Gives the handler the ad that is now on screen, or null if the wrapper is gone.
            adNetworkHandler?.setAdObject(adObjectRef.get()?.rewardedInterstitialAd)
            externalFullScreenCallback?.onAdShowedFullScreenContent()
            onDetach()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            externalFullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            // A failed show clears the ad just as a dismissal does, then calls onAttach.
            cleanupAd()
            onAttach()
        }

        override fun onAdClicked() {
            super.onAdClicked()
            adNetworkHandler?.onAdClicked()
            externalFullScreenCallback?.onAdClicked()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            externalFullScreenCallback?.onAdImpression()
        }

        private fun cleanupAd() {
            // The callback is detached before the ad reference is dropped, so the released ad
            // stops calling into this mediation.
            adObjectRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            adObjectRef.get()?.rewardedInterstitialAd = null
        }
    }
}
