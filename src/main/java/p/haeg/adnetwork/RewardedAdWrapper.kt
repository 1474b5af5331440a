/*
 * Wraps LevelPlay rewarded ads: a RewardedEventListener receives each LevelPlay callback, runs
 * this controller's own bookkeeping, and forwards the event to the app's listener taken from
 * mediationParams. On a load or info change it calls restart, records the ad info in
 * currentAdInfo, and launches a coroutine that builds an AdInstanceInfo, requests ads and hands
 * the loaded object to adNetworkHandler. Display handling runs at once or waits for that load job
 * to finish. While AdSdkManager.notVerifyReason is non-null, most callbacks skip this work and
 * only forward. The displayed and rewardEarned flags, currentAdInfo and loadJob are shared by the
 * callbacks and cleared by restart.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class RewardedAdWrapper(mediationParams: MediationParams)
    : AdUnitController<LevelPlayRewardedAd>(mediationParams) {

    /**
     * Reloaded on release; its networkDetails.md sets the reflective search depth, and 3 is used
     * when it is missing.
     */
    private var adapter: AdNetworkConfig? = null

    /**
     * The app's own listener; every callback ends by forwarding to it unless a guard returns
     * first.
     */
    private var listener: LevelPlayRewardedAdListener? = null

    /**
     * isSameAdNetwork compares against this, and restart clears it, so callers set it again before
     * calling loadAd.
     */
    private var currentAdInfo: LevelPlayAdInfo? = null
    /**
     * Limits forwarding to one onAdRewarded per load on the verified path; loadAd and restart
     * reset it.
     */
    private val rewardEarned = AtomicBoolean(false)
    /**
     * Set by handleDisplayed; onAdClosed drops closes while it is false, and handleBlockReasons
     * skips the reflective call once it is true.
     */
    private val displayed = AtomicBoolean(false)
    /**
     * The coroutine from the latest loadAd; restart and show cancel it, so its ensureActive checks
     * stop it part way.
     */
    private var loadJob: Job? = null

    init {
        loadAdapter()
        ImpressionListenerRegistry.register(scope, eventDispatcher)
        LevelPlayAdHelper.init(AdFormat.REWARDED)
        // The cast throws ClassCastException if adListener is not a LevelPlayRewardedAdListener.
        listener = (mediationParams.adListener as LevelPlayRewardedAdListener)
        refresh()
    }

    private val listenerWrapper = RewardedEventListener()

    /**
     * The pending load is cancelled before super.restart, so an old job cannot reach requestAds
     * after the reset.
     */
    override fun restart() {
        cancelJob()
        super.restart()
        rewardEarned.set(false)
        displayed.set(false)
        currentAdInfo = null
    }

    private fun cancelJob() {
        loadJob?.cancel()
        loadJob = null
    }

    /**
     * Returns the wrapper listener, not an ad; createAdObject returns this same instance.
     */
    override fun getAdObject(): LevelPlayRewardedAdListener? {
        return listenerWrapper
    }

    override fun createAdObject(): LevelPlayRewardedAdListener? {
        return getAdObject()
    }

    private fun loadAdapter() {
        // The safe cast leaves adapter null when the object is not an AdNetworkConfig.
        adapter = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.LEVELPLAY, AdFormat.REWARDED) as? AdNetworkConfig
    }

    // Finds the LevelPlayAdInfo held by the ad object and invokes a method on it by reflection.
    private fun invokeShowMethod() = runSafely {
        val result =
            ReflectionSearch.findHitScoped(
                AdObjectType.LEVELPLAY_INFO,
                LevelPlayAdInfo::class.java,
                adObjectRef.get(),
                adapter?.networkDetails?.md ?: 3
            )

        result?.value?.run {
            // getDeclaredMethod looks only at the found object's own class, and isAccessible lets
            // a non-public method be invoked.
            javaClass.getDeclaredMethod(LevelPlayAdHelper.getExpirationMethod()).also {
                it.isAccessible = true
            }.invoke(this)
        }
    }

    override fun release() {
        super.release()
        // Repeats the adapter and helper setup from init after the base release.
        loadAdapter()
        LevelPlayAdHelper.init(AdFormat.REWARDED)
    }

    override fun show() {
        super.show()
        cancelJob()
    }

    // ############################## Internal listener ##################################

    override fun onAdBlocked(reasons: Array<AdBlockReason>) {
        handleBlockReasons(reasons)
    }

    /**
     * Base block handling always runs first; the reflective call happens only while the ad has not
     * been displayed.
     */
    private fun handleBlockReasons(adBlockReasons: Array<AdBlockReason>) {
        super.onAdBlocked(adBlockReasons)
        if (displayed.get()) return
        invokeShowMethod()
    }

    override fun startAd() {

    }

    override fun stopAd() {

    }

    override fun prepareAd() {
    }

    /**
     * Callers set currentAdInfo to info first, so the network check normally passes; the returned
     * job may be null, and callers chain display handling on it.
     */
    fun loadAd(info: LevelPlayAdInfo): Job? {
        rewardEarned.set(false)
        runSafely {
            loadJob = getCoroutineScope().launch {
                if (!isSameAdNetwork(info)) return@launch
                ensureActive()
                val instanceAdId: String = info.adNetwork
                // Null when adObjectRef holds no ad, in which case requestAds gets a null ad and
                // null info.
                val adInstanceInfo = adObjectRef.get()?.let { createAdInfo(it, null, null) }?.apply {
                    auctionId = info.instanceId
                    jsonData = LevelPlayAdHelper.toJsonObject(info)
                }
                ensureActive()
                requestAds(adObjectRef.get(), adInstanceInfo, instanceAdId)
                ensureActive()
                // Only when handleNoRequest returns false does the request's adapter become
                // adNetworkHandler and get the loaded ad object.
                if (!handleNoRequest(currentRequest, AdFormat.REWARDED)) {
                    adNetworkHandler = currentRequest.getAdapter()
                    adNetworkHandler?.onAdLoaded(currentRequest.getAdObject())
                }
            }
        }
        return loadJob
    }

    override fun createAdInfo(
        view: LevelPlayRewardedAd,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo {
        val unitId = view.adUnitId
        // Also stores the unit id in the controller's adUnitId field as a side effect.
        adUnitId = unitId
        return AdInstanceInfo(AdSdk.LEVELPLAY, view, AdFormat.REWARDED, unitId)
    }

    fun isSameAdNetwork(adInfoOnDisplay: LevelPlayAdInfo): Boolean {
        // With currentAdInfo null this is true only if the displayed info's adNetwork is null too.
        return adInfoOnDisplay.adNetwork == currentAdInfo?.adNetwork
    }

    inner class RewardedEventListener : LevelPlayRewardedAdListener {

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            adNetworkHandler?.onAdClicked()
            listener?.onAdClicked(adInfo)
        }

        /**
         * Normal path: waits for the four listed events, then forwards the close and calls onClose
         * on the main dispatcher.
         */
        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            if (AdSdkManager.notVerifyReason != null) {
                listener?.onAdClosed(adInfo)
                return
            }
            if (!displayed.get()) return

            adNetworkHandler?.onAdClosed()
            eventDispatcher.awaitEvents(
                arrayOf(
                    AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                    AdEventType2.ON_AD_BLOCKED,
                    AdEventType2.ON_AD_CLOSED
                )
            ) {
                getCoroutineScope().launch(Dispatchers.Main) {
                    listener?.onAdClosed(adInfo)
                    onClose()
                }
            }
        }

        override fun onAdDisplayFailed(
            error: LevelPlayAdError,
            adInfo: LevelPlayAdInfo
        ) {
            // A display failure for a blocked ad is not forwarded.
            if (isAdBlocked()) {
                return
            }
            listener?.onAdDisplayFailed(error, adInfo)
            onAttach()
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            // Unverified, or a request exists for the same network: handle now; otherwise reload
            // first and handle when the job completes.
            when {
                AdSdkManager.notVerifyReason != null -> handleDisplayed(adInfo)
                currentRequest != null && isSameAdNetwork(adInfo) -> handleDisplayed(adInfo)
                else -> handleDisplayWithJob(adInfo)
            }
        }

        /**
         * handleDisplayed marks the ad displayed, ends the listener hub's session, installs the
         * reward interceptor and hands the ad object to the handler.
         */
        private fun handleDisplayed(adInfo: LevelPlayAdInfo) {
            displayed.set(true)
            listenerHub?.markDisposed()
            adNetworkHandler?.let { adNetworkHandler ->
                fireShowCallback()
                adNetworkHandler.setAdObject(adObjectRef.get())
            }
            listener?.onAdDisplayed(adInfo)
            onDetach()
        }

        /**
         * Needs both adNetworkHandler and adapter; the interceptor holds the request's ad object
         * only weakly and uses the handler session's event bus and scope.
         */
        private fun fireShowCallback() = adNetworkHandler?.let { adNetworkHandler ->
            adapter?.let { adapter ->
                adLoader = RewardedVideoRewardInterceptor.create(
                    MediationRewardInterceptorParams(
                        weakRefOfAd = WeakReference(currentRequest?.getAdObject()),
                        eventBus = adNetworkHandler.adSession.eventBus,
                        coroutineScope = adNetworkHandler.adSession.scope,
                        config = adapter,
                        weakRefOfRewardListener = null
                    )
                )
            }
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            when {
                AdSdkManager.notVerifyReason != null -> {
                    listener?.onAdInfoChanged(adInfo)
                }
                else -> {
                    // Treated like a fresh load: state is reset and the new info drives a new
                    // loadAd.
                    restart()
                    currentAdInfo = adInfo
                    loadAd(adInfo)
                    listener?.onAdInfoChanged(adInfo)
                }
            }
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            listener?.onAdLoadFailed(error)
        }

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // restart runs on every load, so flags and currentAdInfo from the previous ad never
            // carry over.
            restart()
            val reason = AdSdkManager.notVerifyReason
            if (reason != null) {
                handleLoaded(adInfo)
                // On the unverified path the hub is told with AdSdk.NONE and the reason, and no
                // loadAd runs.
                listenerHub?.notifyAdAnalyzed(
                    adObjectRef?.get(),
                    AdFormat.REWARDED,
                    AdSdk.NONE,
                    adInfo.adUnitId,
                    reason,
                    ahListener
                )
                return
            }
            currentAdInfo = adInfo
            loadAd(adInfo)
            handleLoaded(adInfo)
        }

        private fun handleLoaded(adInfo: LevelPlayAdInfo) {
            listener?.onAdLoaded(adInfo)
            onReset()
        }

        override fun onAdRewarded(
            reward: LevelPlayReward,
            adInfo: LevelPlayAdInfo
        ) {
            // Unverified: every reward is forwarded; blocked: dropped; otherwise only the first
            // per load, e.g. a second onAdRewarded for the same load is ignored.
            when {
                AdSdkManager.notVerifyReason != null -> {
                    listener?.onAdRewarded(reward, adInfo)
                }
                isAdBlocked() -> {}
                !rewardEarned.get() -> {
                    rewardEarned.set(true)
                    listener?.onAdRewarded(reward, adInfo)
                }
            }
        }

        /**
         * Used when no request exists yet or the network changed. Display handling waits for a
         * fresh load so the adNetworkHandler and request are set up before handleDisplayed reads them.
         */
        private fun handleDisplayWithJob(adInfo: LevelPlayAdInfo) {
            try {
                restart()
                currentAdInfo = adInfo

                val job = loadAd(adInfo)
                // invokeOnCompletion also fires on cancellation, so handleDisplayed runs even if
                // restart or show cancelled the load.
                job?.invokeOnCompletion {
                    getCoroutineScope().launch(Dispatchers.Main) {
                        handleDisplayed(adInfo)
                    }
                }
            } catch (e: Exception) {
                MibeFenLog.ignore(e)
                // If the reload setup throws, the display is still forwarded to the app without
                // internal handling.
                listener?.onAdDisplayed(adInfo)
            }
        }
    }

    private fun getCoroutineScope(): CoroutineScope {
        return scope
    }
}
