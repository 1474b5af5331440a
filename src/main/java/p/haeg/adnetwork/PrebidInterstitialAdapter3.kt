/*
 * Wraps a Prebid rendering InterstitialAdUnit so the engine sees its lifecycle. The internal
 * listener intercepts each Prebid callback, feeds load, display, click and close into listenerHub
 * and adNetworkHandler, and then forwards each one to the app's own listener. On load it either
 * analyzes the Prebid-rendered ad through requestAds or, when GAM rendered the creative, finds the
 * AdManagerInterstitialAd by reflection and routes GAM events through GamLoadCallback and
 * GamFullScreenCallback. prebidMediator holds the reflection metadata and is reloaded on
 * construction and on release.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler

class PrebidInterstitialAdapter3(private val mediationParams: MediationParams) : AdUnitController<InterstitialAdUnit>(mediationParams) {

    /**
     * Assigned in createInternalAdListener during init, and returned by createAdObject, so reading
     * it any earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var internalAdListener: InterstitialAdUnitListener
    private var prebidMediator: InterstitialAdSettings? = null
    /**
     * The app's listener, or null when mediationParams.adListener is not an
     * InterstitialAdUnitListener; every forward to it is null-safe.
     */
    private var externalAdListener: InterstitialAdUnitListener? = null

    /**
     * The order matters: the mediator settings and the external listener are set before the
     * internal listener is built, and refresh runs last, once createAdObject has a listener to
     * return.
     */
    init {
        updatePrebidMediator()
        externalAdListener = mediationParams.adListener as? InterstitialAdUnitListener
        createInternalAdListener()
        refresh()
    }

    fun createInternalAdListener() {
        internalAdListener =
            object : InterstitialAdUnitListener {
                override fun onAdLoaded(adUnit: InterstitialAdUnit?) {
                    // restart runs on every load, before any verification or branching.
                    restart()

                    val notVerifyReason = AdSdkManager.instance.notVerifyReason
                    // When the manager reports a reason not to verify, the ad goes straight to the
                    // app and is reported as analyzed with AdSdk.NONE and that reason, skipping
                    // all the analysis below.
                    if (notVerifyReason != null) {
                        externalAdListener?.onAdLoaded(adUnit)
                        listenerHub.notifyAdAnalyzed(
                            adObjectRef.get(), AdFormat.INTERSTITIAL, AdSdk.NONE, mediationParams.mediationUnitId.orEmpty(),
                            notVerifyReason, ahListener
                        )
                        return
                    }

                    // A null adUnit ends the callback here without notifying the app.
                    adUnit?.let {
                        if (PrebidAdHelper.isReadyToDisplayPrebid(adUnit)) {
                            try {
                                val extraData = createAdInfo(adUnit, null, null)
                                requestAds(adUnit, extraData, "PrebidInterstitialAdapter")
                                // Only when handleNoRequest returns false does the request's
                                // adapter become adNetworkHandler and get told about the loaded ad
                                // object.
                                if (!handleNoRequest(currentRequest, AdFormat.INTERSTITIAL)) {
                                    currentRequest?.let { request ->
                                        adNetworkHandler = request.getAdapter()
                                        adNetworkHandler?.onAdLoaded(request.getAdObject())
                                    }
                                }
                            } catch (e: Exception) {
                                // Failures during analysis are swallowed, so the app still
                                // receives onAdLoaded below.
                                MibeFenLog.ignore(e)
                            }

                            externalAdListener?.onAdLoaded(adUnit)
                        } else {
                            // A unit that is not ready for Prebid display means GAM rendered the
                            // creative. The GAM ad is looked up inside the Prebid unit using the
                            // mediator's ad-object metadata, and the result may be null.
                            val adManagerInterstitialAd = ReflectionSearch
                                .findInstanceOrNull(
                                    AdManagerInterstitialAd::class.java, adUnit, this@PrebidInterstitialAdapter3.prebidMediator?.getAdObject()?.md
                                ) // get gam interstitial from prebid
                            val gamInterstitial = AHGamInterstitialAd()
                            // This branch never calls the app listener directly; the copied params
                            // carry GamLoadCallback as their listener, and it forwards to the app
                            // listener.
                            val gamMediationParams = mediationParams.copy(
                                adObject = gamInterstitial,
                                adListener = createLoadCallback(adUnit, adManagerInterstitialAd)
                            )
                            GamInterstitialAdWrapper(gamMediationParams).onInterstitialLoaded(adManagerInterstitialAd)
                        }
                    }
                }

                override fun onAdFailed(adUnit: InterstitialAdUnit?, exception: AdException?) {
                    externalAdListener?.onAdFailed(adUnit, exception)
                }

                override fun onAdDisplayed(adUnit: InterstitialAdUnit?) {
                    // The hub is marked disposed as soon as the ad shows, and the handler switches
                    // to the displayed unit.
                    listenerHub.markDisposed()
                    adNetworkHandler?.setAdObject(adUnit)
                    externalAdListener?.onAdDisplayed(adUnit)
                }

                override fun onAdClicked(adUnit: InterstitialAdUnit?) {
                    adNetworkHandler?.onAdClicked()
                    externalAdListener?.onAdClicked(adUnit)
                }

                override fun onAdClosed(adUnit: InterstitialAdUnit?) {
                    // Close is reported to the handler before stop.
                    adNetworkHandler?.onAdClosed()
                    adNetworkHandler?.onStop()
                    externalAdListener?.onAdClosed(adUnit)
                }
            }
    }

    override fun createAdObject(): InterstitialAdUnitListener = internalAdListener

    // Loads the Prebid interstitial configuration used for the reflection lookups
    fun updatePrebidMediator() {
        prebidMediator = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.PREBID, AdFormat.INTERSTITIAL) as? InterstitialAdSettings
    }

    override fun startAd() {}

    override fun stopAd() {}

    override fun prepareAd() {}

    override fun createAdInfo(view: InterstitialAdUnit, creativeId: String?, excludedData: Any?): AdInstanceInfo {
        // Event-handler metadata is passed only when prebidMediator is loaded; otherwise the
        // search gets null.
        val eventHandler = ReflectionSearch.findInstanceOrNull(
            InterstitialEventHandler::class.java, view,
            if (prebidMediator != null) prebidMediator?.getEvent()?.md else null
        )
        // adUnitId becomes the app's unit id when no event handler is found, overwriting any earlier value.
        this.adUnitId = eventHandler?.let { PrebidAdHelper.getGamAdUnitId(it) } ?: mediationParams.mediationUnitId
        return AdInstanceInfo(AdSdk.PREBID, view, AdFormat.INTERSTITIAL, this.adUnitId)
    }

    private fun createLoadCallback(
        prebidAd: InterstitialAdUnit,
        adManagerInterstitialAd: AdManagerInterstitialAd?
    ): AdManagerInterstitialAdLoadCallback {
        // Full-screen events are hooked only when the GAM ad was found. When it is null, the
        // shows, clicks and dismissals of the GAM ad are not forwarded.
        adManagerInterstitialAd?.fullScreenContentCallback = GamFullScreenCallback(this, prebidAd)
        return GamLoadCallback(this, prebidAd)
    }

    /**
     * Turns GAM load results into Prebid listener calls on the app's listener, and reports a
     * failure as an AdException that carries GAM's message.
     */
    class GamLoadCallback(
        private val adapter: PrebidInterstitialAdapter3,
        private val prebidAd: InterstitialAdUnit
    ) : AdManagerInterstitialAdLoadCallback() {

        override fun onAdLoaded(gamAd: AdManagerInterstitialAd) {
            adapter.externalAdListener?.onAdLoaded(prebidAd)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            adapter.externalAdListener?.onAdFailed(prebidAd, AdException("SDK internal error", error.message))
        }
    }


    /**
     * Maps GAM full-screen events onto the app's Prebid listener: a click stays a click, a
     * dismissal becomes a close, a show failure becomes onAdFailed, and a show becomes displayed.
     * Impressions are dropped.
     */
    class GamFullScreenCallback(private val adapter: PrebidInterstitialAdapter3, private val prebidAd: InterstitialAdUnit) :
        FullScreenContentCallback() {

        override fun onAdClicked() {
            adapter.externalAdListener?.onAdClicked(prebidAd)
        }

        override fun onAdDismissedFullScreenContent() {
            adapter.externalAdListener?.onAdClosed(prebidAd)
        }

        override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
            adapter.externalAdListener?.onAdFailed(prebidAd, AdException("SDK internal error", gamError.message))
        }

        override fun onAdShowedFullScreenContent() {
            adapter.externalAdListener?.onAdDisplayed(prebidAd)
        }

        override fun onAdImpression() {
        }
    }


    override fun release() {
        // After the base cleanup, the mediator settings are fetched again for the next ad's
        // reflection lookups.
        super.release()
        updatePrebidMediator()
    }

}
