/*
 * Wraps a PubMatic OpenWrap interstitial by supplying its own listener as the ad object; that
 * listener forwards callbacks to the publisher's listener and adds ad tracking around them. When
 * an ad arrives, a won bid is analyzed directly on the coroutine scope. Any other ad has its
 * embedded Google Ad Manager interstitial passed to a GAM wrapper, whose block reports come back
 * to this adapter. The adOpened flag, set on open and cleared by restart, decides whether close
 * callbacks are forwarded and whether a block forces a close.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.core.POBAdEventListener
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PubMaticInterstitialAdapter(private val mediationParams: MediationParams) :
    AdUnitController<POBInterstitial>(mediationParams) {

    /**
     * Set in onAdOpened and cleared in restart. While it is false, onAdClosed forwards nothing and
     * onAdBlocked may force a close.
     */
    private val adOpened = AtomicBoolean(false)
    /**
     * Non-null only after a non-won-bid ad has been passed to the GAM wrapper. While it is set,
     * onAdOpened skips onDetach and onAdClosed skips onClose.
     */
    private var adHolder: GamInterstitialWrapper? = null

    init {
        resetState()
    }

    /**
     * Initializers run in source order, so this is assigned after the first init block. It stays
     * null when the publisher's listener is not a POBInterstitialListener, and then callbacks only
     * drive internal tracking.
     */
    private val externalListener: POBInterstitial.POBInterstitialListener? =
        mediationParams.adListener as? POBInterstitial.POBInterstitialListener

    /**
     * Unset until initListener runs in the second init block, so createAdObject must not be
     * reached before that.
     */
    private lateinit var internalListener: POBInterstitial.POBInterstitialListener

    init {
        initListener()
        refresh()
    }

    /**
     * Called first in onAdReceived, so each received ad starts with no open flag and no leftover
     * GAM holder.
     */
    override fun restart() {
        adOpened.set(false)
        adHolder?.clearReferences()
        adHolder = null
        super.restart()
    }

    fun initListener() {
        internalListener = PubMaticListenerImpl()
    }

    override fun createAdObject(): POBInterstitial.POBInterstitialListener = internalListener

    override fun prepareAd() {}
    override fun startAd() {}
    override fun stopAd() {}

    fun handleAdBlocked(adBlockReasons: Array<AdBlockReason>) {
        onAdBlocked(adBlockReasons)
    }

    /**
     * A close is only forced when the ad has not opened yet and the reasons count as
     * blocked.
     */
    override fun onAdBlocked(adBlockReasons: Array<AdBlockReason>) {
        super.onAdBlocked(adBlockReasons)
        // The class check comes before POBAdEventListener is referenced, so the lookup only runs
        // when that PubMatic class can be loaded.
        if (!adOpened.get() &&
            !BlockReasonUtil.isNonBlocking(adBlockReasons) &&
            AdUtils.isClassLoadable("com.pubmatic.sdk.openwrap.core.POBAdEventListener")
        ) {
            // Finds a POBAdEventListener reachable from the current ad object by reflection and
            // calls its onAdClosed to simulate a close. If none is found, nothing happens.
            val obj = adObjectRef.get()
            val listener =
                ReflectionSearch.findInstanceOrNull(POBAdEventListener::class.java, obj, 1)
            listener?.onAdClosed()
        }
    }

    fun resetState() {}

    override fun release() {
        super.release()
        resetState()
    }

    override fun createAdInfo(
        view: POBInterstitial,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo {
        // Stores the unit id from the ad's request as a side effect. It is null when the ad has no
        // request.
        adUnitId = view.adRequest?.adUnitId
        return AdInstanceInfo(
            AdSdk.OPEN_WRAP_DFP,
            view,
            AdFormat.INTERSTITIAL,
            adUnitId
        )
    }

    internal inner class PubMaticListenerImpl : POBInterstitial.POBInterstitialListener() {

        override fun onAdReceived(ad: POBInterstitial) {
            restart()
            // A non-null reason skips bid checking: the publisher gets the ad and the hub reports
            // it as analyzed under AdSdk.NONE with that reason.
            AdSdkManager.instance.notVerifyReason
                ?.let { reason ->
                    externalListener?.onAdReceived(ad)
                    listenerHub!!.notifyAdAnalyzed(
                        adObjectRef.get(),
                        AdFormat.INTERSTITIAL,
                        AdSdk.NONE,
                        mediationParams.mediationUnitId ?: "",
                        reason,
                        ahListener
                    )
                    return
                }

            // On a won bid, the publisher is told about the ad and onReset runs on the main thread
            // only after handleAdLoaded returns. Nothing runs when scope is null.
            if (WonBidChecker.hasWonBid(ad)) {
                scope?.launch {
                    handleAdLoaded(ad)
                    withContext(Dispatchers.Main) {
                        externalListener?.onAdReceived(ad)
                        onReset()
                    }
                }
            } else {
                // Otherwise the GAM ad found inside the PubMatic ad, which may be null, is
                // wrapped. The copied params carry a fresh GAM ad object and the holder's load
                // callback, and the forwarder routes GAM block reports back to this adapter.
                val dfp =
                    ReflectionSearch.findInstanceOrNull(AdManagerInterstitialAd::class.java, ad, 1)
                adHolder = GamInterstitialWrapper(ad, dfp, externalListener)
                val params = mediationParams.copy(
                    adObject = AHGamInterstitialAd(),
                    adListener = adHolder?.createLoadCallback()
                )
                GamInterstitialAdWrapper(params, AdBlockReasonForwarder(this@PubMaticInterstitialAdapter))
                    .setAdView(dfp)
                externalListener?.onAdReceived(ad)
            }
        }

        private fun handleAdLoaded(ad: POBInterstitial) {
            // Any exception is swallowed, so the main-thread notification after this call still
            // runs.
            try {
                val adapterInfo = createAdInfo(ad, null, null)
                adapterInfo.setSdkVendor(AdSdk.OPEN_WRAP_DFP)
                requestAds(ad, adapterInfo, "OpenWrapDfpInterstitialAdapter")

                // The current request's adapter becomes adNetworkHandler and is told the ad loaded
                // only when handleNoRequest returns false.
                if (!handleNoRequest(currentRequest, AdFormat.INTERSTITIAL)) {
                    currentRequest?.let {
                        adNetworkHandler = it.getAdapter()
                        adNetworkHandler?.onAdLoaded(it.getAdObject())
                    }
                }
            } catch (e: Exception) {
                ignore(e)
            }
        }

        override fun onAdExpired(ad: POBInterstitial) {
            externalListener?.onAdExpired(ad)
        }

        override fun onAdOpened(ad: POBInterstitial) {
            // Marked before anything is forwarded, so a later block no longer forces a close.
            adOpened.set(true)
            listenerHub?.markDisposed()
            adNetworkHandler?.setAdObject(ad)
            externalListener?.onAdOpened(ad)
            if (adHolder == null) {
                onDetach()
            }
        }

        override fun onAdImpression(ad: POBInterstitial) {
            externalListener?.onAdImpression(ad)
        }

        override fun onAdFailedToLoad(ad: POBInterstitial, error: POBError) {
            externalListener?.onAdFailedToLoad(ad, error)
        }

        override fun onAdFailedToShow(ad: POBInterstitial, error: POBError) {
            externalListener?.onAdFailedToShow(ad, error)
            onAttach()
        }

        override fun onAppLeaving(ad: POBInterstitial) {
            externalListener?.onAppLeaving(ad)
        }

        override fun onAdClosed(ad: POBInterstitial) {
            // A close that arrives before the ad opened is dropped, including for the publisher's
            // listener.
            if (adOpened.get()) {
                adNetworkHandler?.onAdClosed()
                adNetworkHandler?.onStop()
                externalListener?.onAdClosed(ad)
                if (adHolder == null) {
                    onClose()
                }
            }
        }

        override fun onAdClicked(ad: POBInterstitial) {
            adNetworkHandler?.onAdClicked()
            externalListener?.onAdClicked(ad)
        }

        private inner class AdBlockReasonForwarder(
            private val adapter: PubMaticInterstitialAdapter
        ) : AdBlockCallback {
            /**
             * Does the same as handleAdBlocked, so GAM-side block reports follow the adapter's own
             * forced-close rules.
             */
            override fun onBlocked(adBlockReasons: Array<AdBlockReason>) {
                adapter.onAdBlocked(adBlockReasons)
            }
        }
    }
}
