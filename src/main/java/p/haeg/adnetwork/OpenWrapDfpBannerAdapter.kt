/*
 * Wraps an OpenWrap banner view by putting its own listener on it, which forwards every callback
 * to the publisher's listener and sends each received ad through setAdView. startAd finds the
 * publisher listener on the ad object by reflection, and stopAd puts the internal listener back on
 * the view. setAdView takes one of three paths: a not-verify reason, a won bid, or a plain ad that
 * gets a nested Ad Manager mediator. The adReceived flag is cleared by restart and set only on the
 * plain-ad path. While it is set, close and open callbacks skip onClose and onDetach.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.banner.POBBannerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class OpenWrapDfpBannerAdapter(
    private val mediationParams: MediationParams
) : AdUnitController<POBBannerView>(mediationParams) {

    lateinit var internalAdListener: POBBannerView.POBBannerViewListener
    var adListener: POBBannerView.POBBannerViewListener? = null
    private var bannerMediator: BannerMediator?= null
    private val adReceived = AtomicBoolean(false)
    /**
     * createAdObject returns the lateinit internalAdListener, so the listener is built before
     * refresh() runs.
     */
    init {

        createInternalListener()
        refresh()

    }

    override fun restart() {
        super.restart()
        adReceived.set(false)
    }

    override fun startAd() {
        try {
            // A listener found on the ad object replaces adListener only if it is not the internal
            // listener, since forwarding to itself would loop. If none is found, the previous
            // adListener is kept.
            adListener = ReflectionSearch.findInstanceOrNull(
                POBBannerView.POBBannerViewListener::class.java,
                adObjectRef.get(),
                0
            )?.takeIf { !::internalAdListener.isInitialized || it !== internalAdListener } ?: adListener
        } catch (ex: Exception) {
            AnalyticsReporter.logEvent(
                ErrorReason.MISSING_AD_LISTENER,
                "POBBannerViewListener is Missing OpenWrapDFP BannerViewListener"
            )
            MibeFenLog.ignore(ex)
        }
    }

    override fun stopAd() {
        if (::internalAdListener.isInitialized) {
            adObjectRef.get()?.setListener(internalAdListener)
        }
    }

    private fun createInternalListener() {
        internalAdListener = object : POBBannerView.POBBannerViewListener {
            override fun onAdClicked(ad: POBBannerView) {
                adListener?.onAdClicked(ad)
            }

            override fun onAdClosed(ad: POBBannerView) {
                adListener?.onAdClosed(ad)
                // Once a plain (non-won-bid) ad has been received, closing no longer triggers
                // onClose.
                if (!adReceived.get()) {
                    onClose()
                }
            }

            override fun onAdFailed(ad: POBBannerView, error: POBError) {
                adListener?.onAdFailed(ad, error)
            }

            override fun onAdOpened(ad: POBBannerView) {
                adNetworkHandler?.setAdObject(ad)
                adListener?.onAdOpened(ad)
                if (!adReceived.get()) {
                    onDetach()
                }
            }

            override fun onAdReceived(ad: POBBannerView) {
                // restart() clears adReceived, so each new ad starts with no held state before
                // setAdView decides its path.
                restart()
                setAdView(ad)
            }

            override fun onAppLeaving(ad: POBBannerView) {
                adListener?.onAppLeaving(ad)
            }
        }
    }

    override fun createAdObject(): POBBannerView.POBBannerViewListener {
        return internalAdListener
    }

    override fun prepareAd() {}

    override fun setAdView(adView: Any?) {
        // Without a listener hub, the ad is neither reported nor forwarded to adListener.
        val hub = listenerHub ?: return
        hub.reset()
        val reason = AdSdkManager.instance.notVerifyReason
        // When the SDK gives a not-verify reason, the ad is forwarded as-is and reported with
        // AdSdk.NONE. A missing mediation unit id becomes an empty string.
        if (reason != null) {
            (adView as? POBBannerView)?.let { adListener?.onAdReceived(it) }
            listenerHub?.notifyAdAnalyzed(
                adObjectRef.get(),
                AdFormat.BANNER,
                AdSdk.NONE,
                mediationParams.mediationUnitId.orEmpty(),
                reason,
                ahListener
            )
        } else if (adView != null) {
            // For won-bid ads, the analytics request runs on the coroutine scope first. The
            // publisher callback and onReset then run on the main thread.
            if (WonBidChecker.hasWonBid(adView)) {
                // Won-bid ads are reported from the mediation scope, then forwarded on the main thread
                scope.launch {
                    onAdShown(adView as? POBBannerView)
                    withContext(Dispatchers.Main) {
                        (adView as? POBBannerView)?.let {
                            adListener?.onAdReceived(it)
                            onReset()
                        }
                    }
                }
            } else {
                adReceived.set(true)
                // The mediator is built only from the first Ad Manager view found inside the
                // banner. It stays until show() clears it.
                if (bannerMediator == null){
                    ReflectionSearch.findInstanceOrNull(
                        AdManagerAdView::class.java, adView, 0
                    )?.let {
                        bannerMediator= BannerMediator(mediationParams.copy(adObject = it)).also { fm ->
                            fm.setAdView(it)
                        }
                    }
                }
                adListener?.onAdReceived(adView as POBBannerView)
            }
        }
    }

    override fun createAdInfo(
        view: POBBannerView,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo {
        // Storing adUnitId here is a side effect that every createAdInfo call performs.
        adUnitId = view.adRequest?.adUnitId
        return AdInstanceInfo(
            AdSdk.OPEN_WRAP_DFP,
            view,
            AdFormat.BANNER,
            adUnitId
        )
    }

    private fun onAdShown(adView: POBBannerView?) {
        adView?.let {
            createAdInfo(it, null, null).apply {
                setSdkVendor(AdSdk.OPEN_WRAP_DFP)
                requestAds(it, this, "OpenWrapDFPBannerAdapter")
                // onAdLoaded runs only when handleNoRequest returns false for the current request.
                if (!handleNoRequest(currentRequest, AdFormat.BANNER)) {
                    currentRequest?.apply {
                        adNetworkHandler = getAdapter()
                        adNetworkHandler?.onAdLoaded(adObjectRef.get())
                    }
                }
            }
        }
    }

    override fun show() {
        // The mediator is shown once and dropped, so the next plain ad builds a fresh one.
        bannerMediator?.show()
        bannerMediator= null
        super.show()
    }
}
