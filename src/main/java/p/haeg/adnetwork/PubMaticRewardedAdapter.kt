/*
 * Wraps a PubMatic rewarded ad so its events pass through an internal listener before the app's
 * listener. Each received ad either reports a verification error, takes the won-bid path that
 * registers it on a coroutine and then notifies the app on the main thread, or is handed to a
 * RewardedAdController through a RewardedAdBridge. adShown, set on open and cleared by restart,
 * gates close forwarding and block handling.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.core.POBAdEventListener
import com.pubmatic.sdk.rewardedad.POBRewardedAd
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PubMaticRewardedAdapter(mediationParams: MediationParams) : AdUnitController<POBRewardedAd>(mediationParams) {

    // internal ad listener
    private lateinit var internalAdListener: POBRewardedAd.POBRewardedAdListener

    private val mediationParams = mediationParams
    private val adShown = AtomicBoolean(false)

    // external ad listener
    private var externalListener: POBRewardedAd.POBRewardedAdListener? = null
    private var openWrapAdRef: RewardedAdBridge? = null

    override fun restart() {
        adShown.set(false)
        // restart runs at the start of every onAdReceived, so each new ad begins with adShown
        // false and no bridge.
        openWrapAdRef?.clearReferences()
        openWrapAdRef = null
        super.restart()
    }

    init {
        init()
        // A listener of another type leaves externalListener null, and every forward is then
        // skipped.
        externalListener = mediationParams.adListener as? POBRewardedAd.POBRewardedAdListener
        // Must precede any createAdObject call, which reads the lateinit internalAdListener.
        createInternalListener()
        refresh()
    }

    inner class RewardedListenerBridge() : POBRewardedAd.POBRewardedAdListener() {

        override fun onAdReceived(ad: POBRewardedAd) {
            restart()
            // A non-null reason still passes the ad to the app, and tells the hub it was analyzed
            // with AdSdk.NONE and that reason.
            val errorEvent = AdSdkManager.instance.notVerifyReason
            if (errorEvent != null) {
                externalListener?.onAdReceived(ad)
                listenerHub?.notifyAdAnalyzed(
                    adObjectRef.get(),
                    AdFormat.REWARDED,
                    AdSdk.NONE,
                    mediationParams.mediationUnitId.orEmpty(),
                    errorEvent,
                    ahListener
                )
            } else {
                if (WonBidChecker.hasWonBid(ad)) {
                    // With a null scope nothing runs, so the app gets no onAdReceived on this
                    // path.
                    scope?.launch {
                        notifyAdReady(ad)
                        withContext(Dispatchers.Main) {
                            externalListener?.onAdReceived(ad)
                            onReset()
                        }
                    }
                } else {
                    // Searches one level into the PubMatic ad for a Google RewardedAd; a null
                    // result is still passed on.
                    val adView = ReflectionSearch.findInstanceOrNull(RewardedAd::class.java, ad, 1)
                    openWrapAdRef = RewardedAdBridge(ad, adView, externalListener)
                    // Copies the params with a fresh AHGamRewardedAd and the bridge's load
                    // callback; blocks this controller finds return through onAdBlocked.
                    val controller = RewardedAdController(
                        mediationParams.copy(
                            adObject = AHGamRewardedAd(),
                            adListener = openWrapAdRef?.getLoadCallback()
                        ), object : AdBlockCallback {
                            override fun onBlocked(adBlockReasons: Array<AdBlockReason>) {
                                onAdBlocked(adBlockReasons)
                            }
                        }
                    )
                    controller.setAdView(adView)
                    externalListener?.onAdReceived(ad)
                }
            }
        }

        private fun notifyAdReady(ad: POBRewardedAd) {
            try {
                val requestResult = createAdInfo(ad, null, null)
                    .apply { setSdkVendor(AdSdk.OPEN_WRAP_DFP) }
                requestAds(ad, requestResult, "OpenWrapDfpRewardedAdapter")
                // Only when handleNoRequest returns false is the request's adapter stored and told
                // the ad loaded.
                if (!handleNoRequest(
                        currentRequest,
                        AdFormat.REWARDED
                    )
                ) {
                    currentRequest?.apply {
                        adNetworkHandler = getAdapter()
                        adNetworkHandler?.onAdLoaded(getAdObject())
                    }
                }
            } catch (ignore: Exception) {
                // Failures are logged and swallowed, so the main-thread callback still runs.
                MibeFenLog.ignore(ignore)
            }
        }

        override fun onAdFailedToShow(ad: POBRewardedAd, error: POBError) {
            externalListener?.onAdFailedToShow(ad, error)
            onAttach()
        }

        override fun onAdClosed(ad: POBRewardedAd) {
            // Close events that arrive before an open are dropped.
            if (adShown.get()) {
                adNetworkHandler?.onAdClosed()
                adNetworkHandler?.onStop()
                externalListener?.onAdClosed(ad)

                if (openWrapAdRef == null) {
                    onClose()
                }
            }
        }

        override fun onAdOpened(ad: POBRewardedAd) {
            // Once set, onAdClosed forwards and onAdBlocked no longer closes the ad.
            adShown.set(true)
            listenerHub?.markDisposed()
            adNetworkHandler?.setAdObject(ad)
            externalListener?.onAdOpened(ad)

            // A null openWrapAdRef marks the non-bridge paths, where this class calls onDetach
            // here and onClose on close.
            if (openWrapAdRef == null) {
                onDetach()
            }
        }

        override fun onAdClicked(ad: POBRewardedAd) {
            adNetworkHandler?.onAdClicked()
            externalListener?.onAdClicked(ad)
        }

        override fun onAppLeaving(ad: POBRewardedAd) {
            externalListener?.onAppLeaving(ad)
        }

        override fun onAdExpired(ad: POBRewardedAd) {
            externalListener?.onAdExpired(ad)
        }

        override fun onAdFailedToLoad(ad: POBRewardedAd, error: POBError) {
            externalListener?.onAdFailedToLoad(ad, error)
        }

        override fun onAdImpression(ad: POBRewardedAd) {
            externalListener?.onAdImpression(ad)
        }
    }

    fun createInternalListener() {
        internalAdListener = RewardedListenerBridge()
    }

    override fun createAdObject(): POBRewardedAd.POBRewardedAdListener {
        return internalAdListener
    }

    override fun onAdBlocked(adBlockReasons: Array<AdBlockReason>) {
        super.onAdBlocked(adBlockReasons)
        // Acts only before display and only for reasons BlockReasonUtil does not count as
        // non-blocking.
        if (!adShown.get() && !BlockReasonUtil.isNonBlocking(adBlockReasons)) {
            // The class is checked by name first; an event listener found one level inside the ad
            // object is then told the ad closed.
            if (AdUtils.isClassLoadable("com.pubmatic.sdk.openwrap.core.POBAdEventListener")) {
                ReflectionSearch.findInstanceOrNull(POBAdEventListener::class.java, adObjectRef.get(), 1)
                    ?.onAdClosed()
            }
        }
    }

    override fun release() {
        super.release()
        init()
    }

    override fun prepareAd() {}
    override fun stopAd() {}
    override fun startAd() {}

    fun init() {
    }

    override fun createAdInfo(ad: POBRewardedAd, type: String?, adNetworkName: Any?): AdInstanceInfo {
        // Side effect: adUnitId takes the request's unit id, null without a request; type and
        // adNetworkName are unused.
        adUnitId = ad.adRequest?.adUnitId
        return AdInstanceInfo(
            AdSdk.OPEN_WRAP_DFP,
            ad,
            AdFormat.REWARDED,
            adUnitId
        )
    }
}
