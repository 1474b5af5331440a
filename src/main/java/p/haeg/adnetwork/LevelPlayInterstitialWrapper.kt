/*
 * Wraps a LevelPlay interstitial so its callbacks pass through an inner proxy listener before
 * reaching the app's own listener. When a load or an ad-info change comes in, the proxy clears
 * earlier state and records the new ad. It then starts a coroutine that builds an AdInstanceInfo,
 * requests analysis and passes the ad object to the chosen adapter. Display, click and close
 * events are forwarded once that work or the block checks allow it. The state the callbacks share
 * is `currentAdInfo`, `adDisplayed` and `loadJob`. `restart` clears all three, so it is called
 * before each new ad is recorded.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class LevelPlayInterstitialWrapper(
    mediationParams: MediationParams
) : AdUnitController<LevelPlayInterstitialAd>(mediationParams) {

    /**
     * Adapter config for LevelPlay interstitials; stays null when the adapter object is not an
     * AdNetworkConfig, and its `networkDetails.md` sets the reflection search bound.
     */
    private var networkConfig: AdNetworkConfig? = null
    /**
     * The single pending analysis coroutine; `restart` and `show` cancel it so stale work does not
     * keep running.
     */
    private var loadJob: Job? = null
    /**
     * The ad that the pending load belongs to; the coroutine in `launchLoad` stops if its own ad's
     * network no longer matches this one.
     */
    private var currentAdInfo: LevelPlayAdInfo? = null
    /**
     * Set by `notifyDisplayed` and cleared by `restart`; it decides whether block handling calls
     * the adapter and whether `onAdClosed` does its full handling.
     */
    private val adDisplayed = AtomicBoolean(false)
    private var userListener: LevelPlayInterstitialAdListener? = null

    init {
        loadNetworkConfig()
        ImpressionListenerRegistry.register(scope, eventDispatcher)
        LevelPlayAdHelper.init(AdFormat.INTERSTITIAL)
        // Throws ClassCastException if the supplied listener is not a
        // LevelPlayInterstitialAdListener.
        userListener = mediationParams.adListener as LevelPlayInterstitialAdListener
        refresh()
    }

    private val innerListener = InterstitialListenerProxy()

    override fun restart() {
        // The job is cancelled before the base reset, so a running coroutine stops at its next
        // `ensureActive` instead of working on reset state.
        cancelLoadJob()
        super.restart()
        adDisplayed.set(false)
        currentAdInfo = null
    }

    private fun cancelLoadJob() {
        loadJob?.cancel()
        loadJob = null
    }

    override fun startAd() {
    }

    override fun stopAd() {
    }

    override fun prepareAd() {
    }

    override fun createAdObject(): LevelPlayInterstitialAdListener? {
        return getAdObject()
    }

    override fun getAdObject(): LevelPlayInterstitialAdListener {
        // Handing out the proxy rather than the app's listener is what routes every LevelPlay
        // callback through this wrapper.
        return innerListener
    }

    private fun loadNetworkConfig() {
        val config = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.LEVELPLAY, AdFormat.INTERSTITIAL)
        networkConfig = config as? AdNetworkConfig
    }

    // Finds the LevelPlayAdInfo held by the ad object and invokes the helper's configured method on it
    private fun invokeAdapterDisplay() {
        runSafely {
            // The last argument falls back to 3 when there is no config or no `md` value.
            ReflectionSearch.findHitScoped(
                AdObjectType.LEVELPLAY_INFO,
                LevelPlayAdInfo::class.java,
                adObjectRef.get(),
                networkConfig?.networkDetails?.md ?: 3
            )?.value?.let { metaData ->
                val method = metaData::class.java.getDeclaredMethod(LevelPlayAdHelper.getExpirationMethod())
                method.isAccessible = true
                method.invoke(metaData)
            }
        }
    }

    override fun release() {
        super.release()
        // Config and helper are set up again after the base release, so the wrapper can load
        // again.
        loadNetworkConfig()
        LevelPlayAdHelper.init(AdFormat.INTERSTITIAL)
    }

    private fun launchLoad(adInfo: LevelPlayAdInfo): Job? {
        runSafely {
            loadJob = scope.launch {
                // Example: a load for network A starts this job, then `onAdInfoChanged` records
                // network B before the job runs; the job for A returns here.
                if (!isSameAdNetwork(adInfo)) return@launch
                // Each `ensureActive` is a point where cancellation by `restart` or `show` ends
                // the job.
                ensureActive()

                val adNetwork = adInfo.adNetwork
                val adObject = adObjectRef.get()
                // If the reference holds no ad object, the builder is null and `requestAds`
                // receives null.
                val builder = adObject?.let { createAdInfo(it, null, null) }
                builder?.setAuctionId(adInfo.instanceId)
                builder?.setJsonData(LevelPlayAdHelper.toJsonObject(adInfo))
                ensureActive()

                requestAds(adObjectRef.get(), builder, adNetwork)
                ensureActive()

                // Only when a request exists does its adapter become `adNetworkHandler` and
                // receive the loaded ad object.
                if (!handleNoRequest(currentRequest, AdFormat.INTERSTITIAL)) {
                    currentRequest?.let { request ->
                        adNetworkHandler = request.getAdapter()
                        adNetworkHandler?.onAdLoaded(request.getAdObject())
                    }
                }
            }
        }
        // The field is returned so that `startDisplayJob` can run code when the job completes.
        return loadJob
    }

    override fun createAdInfo(
        view: LevelPlayInterstitialAd,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo {
        // Caches the unit id as a side effect of building the info.
        adUnitId = view.adUnitId
        return AdInstanceInfo(
            AdSdk.LEVELPLAY,
            view,
            AdFormat.INTERSTITIAL,
            adUnitId
        )
    }

    fun isSameAdNetwork(adInfoOnDisplay: LevelPlayAdInfo): Boolean {
        // With no `currentAdInfo`, the right-hand side is null.
        return adInfoOnDisplay.adNetwork == currentAdInfo?.adNetwork
    }

    override fun show() {
        super.show()
        // Showing ends any pending analysis for the loaded ad.
        cancelLoadJob()
    }

    override fun onAdBlocked(adBlockReasons: Array<AdBlockReason>) {
        handleBlockReasons(adBlockReasons)
    }

    private fun handleBlockReasons(adBlockReasons: Array<AdBlockReason>) {
        super.onAdBlocked(adBlockReasons)
        // Once the ad has been shown, blocking skips the reflective adapter call.
        if (adDisplayed.get()) return
        invokeAdapterDisplay()
    }

    private inner class InterstitialListenerProxy : LevelPlayInterstitialAdListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // Clears the previous ad's job and flags before this ad is handled.
            restart()
            val blockReason = AdSdkManager.instance.notVerifyReason
            // A non-null `notVerifyReason` skips analysis; the ad is reported under AdSdk.NONE
            // with that reason.
            if (blockReason != null) {
                finishLoad(adInfo)
                listenerHub?.notifyAdAnalyzed(
                    adObjectRef?.get(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.NONE,
                    adInfo.adUnitId,
                    blockReason,
                    ahListener
                )
                return
            }
            currentAdInfo = adInfo
            launchLoad(adInfo)
            // The app hears of the load at once, without waiting for the analysis job.
            finishLoad(adInfo)
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            userListener?.onAdLoadFailed(error)
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            if (AdSdkManager.instance.notVerifyReason != null) {
                notifyDisplayed(adInfo)
                return
            }
            // With no request yet, or a network change, the ad is analysed again and the display
            // is announced only after that job completes.
            if (currentRequest == null || !isSameAdNetwork(adInfo)) {
                startDisplayJob(adInfo)
            } else {
                notifyDisplayed(adInfo)
            }
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            adNetworkHandler?.onAdClicked()
            userListener?.onAdClicked(adInfo)
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            restart()
            currentAdInfo = adInfo
            if (AdSdkManager.instance.notVerifyReason != null) {
                userListener?.onAdInfoChanged(adInfo)
                return
            }
            launchLoad(adInfo)
            userListener?.onAdInfoChanged(adInfo)
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            // A blocked ad does not pass display failures on to the app.
            if (isAdBlocked()) return
            userListener?.onAdDisplayFailed(error, adInfo)
            onAttach()
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            val blockReason = AdSdkManager.instance.notVerifyReason
            if (blockReason != null) {
                userListener?.onAdClosed(adInfo)
                return
            }
            // Closes that arrive before a recorded display are not forwarded.
            if (!adDisplayed.get()) return

            val events = arrayOf(
                AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                AdEventType2.ON_AD_BLOCKED,
                AdEventType2.ON_AD_CLOSED
            )
            adNetworkHandler?.onAdClosed()
            // Forwarding the close waits for these four event types and then runs on the main
            // thread.
            eventDispatcher.awaitEvents(events) {
                scope.launch(Dispatchers.Main) {
                    userListener?.onAdClosed(adInfo)
                    onClose()
                }
            }
        }

        private fun startDisplayJob(adInfo: LevelPlayAdInfo) {
            try {
                restart()
                currentAdInfo = adInfo
                launchLoad(adInfo)?.invokeOnCompletion {
                    scope.launch(Dispatchers.Main) {
                        notifyDisplayed(adInfo)
                    }
                }
            } catch (e: Exception) {
                MibeFenLog.ignore(e)
                // If setup throws, the app still hears of the display, but `adDisplayed` stays
                // false.
                userListener?.onAdDisplayed(adInfo)
            }
        }

        private fun notifyDisplayed(adInfo: LevelPlayAdInfo) {
            // Setting the flag first means later block reasons skip the adapter call and
            // `onAdClosed` takes the full path.
            adDisplayed.set(true)
            listenerHub?.markDisposed()
            adNetworkHandler?.setAdObject(adObjectRef.get())
            userListener?.onAdDisplayed(adInfo)
            onDetach()
        }

        private fun finishLoad(adInfo: LevelPlayAdInfo) {
            userListener?.onAdLoaded(adInfo)
            // Forwards first, then resets.
            onReset()
        }
    }
}
