/*
 * Wraps a Prebid RewardedAdUnit so that its load and display events can be inspected before they
 * are forwarded to the app's own listener. Construction fetches the Prebid rewarded config,
 * captures the app listener, builds an internal listener and refreshes; createAdObject hands out
 * that internal listener. On load, a unit that is not ready for Prebid display has its inner GAM
 * RewardedAd located and given to a RewardedAdController, whose callbacks re-emit events under the
 * Prebid unit. A ready unit goes through createAdInfo and requestAds instead, and the adapter
 * taken from the current request then receives the later display, click and close events.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.RewardedAdUnit
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler
import org.prebid.mobile.rendering.interstitial.rewarded.Reward

class PrebidRewardedAdapter(private val mediationParams: MediationParams) : AdUnitController<RewardedAdUnit>(mediationParams) {

    /**
     * This is the app's listener. It is null when the params' listener is not a
     * RewardedAdUnitListener, and then every forward below is skipped.
     */
    private var adUnitListener: RewardedAdUnitListener?
    lateinit var internalAdListener: RewardedAdUnitListener
    /**
     * Supplies the md paths for the ad object and event lookups. It is null when the manager has
     * no matching RewardedConfig3, which leaves those paths null.
     */
    private var prebidRewardedHandler: RewardedConfig3? = null

    init {
        // The handler is loaded first so its paths exist before any load. The lateinit internal
        // listener is assigned before refresh runs.
        loadPrebidHandler()
        adUnitListener = mediationParams.adListener as? RewardedAdUnitListener
        initInternalListener()
        refresh()
    }

    override fun createAdObject(): RewardedAdUnitListener {
        return internalAdListener
    }

    private fun initInternalListener() {
        this.internalAdListener = object : RewardedAdUnitListener {
            override fun onAdLoaded(prebidAd: RewardedAdUnit?) {
                // restart runs on every load, before any of the branches below.
                restart()

                // When the manager reports a reason not to verify, the load is forwarded and
                // reported as analyzed with AdSdk.NONE and that reason, and inspection stops. A
                // missing mediation unit id is sent as an empty string.
                AdSdkManager.instance.notVerifyReason?.let{
                    adUnitListener?.onAdLoaded(prebidAd)
                    listenerHub.notifyAdAnalyzed(adObjectRef.get(), AdFormat.REWARDED, AdSdk.NONE, mediationParams.mediationUnitId ?: "", it, ahListener)
                    return;
                }

                prebidAd?.let { prebidAd ->
                    if (!PrebidAdHelper.isReadyToDisplayPrebid(prebidAd)) {
                        // The lookup is null when the md path is missing or nothing matches, and
                        // the controller and callback are still built with that null.
                        val gamRewardedAd = ReflectionSearch.findInstanceOrNull(
                            RewardedAd::class.java,
                            prebidAd,
                            prebidRewardedHandler?.getAdObject()?.md
                        ) as? RewardedAd

                        RewardedAdController(
                            mediationParams.copy(
                                adObject = AHGamRewardedAd(),
                                adListener = createLoadCallback(prebidAd, gamRewardedAd)
                            )
                        ).setAdView(gamRewardedAd)

                        return;
                    } else {
                        // The ad is inspected and handed to an adapter before the app is told it
                        // loaded.
                        handlePrebidAd(prebidAd)
                        adUnitListener?.onAdLoaded(prebidAd)
                    }
                }
            }

            override fun onAdFailed(ad: RewardedAdUnit?, exception: AdException?) {
                adUnitListener?.onAdFailed(ad, exception)
            }

            override fun onAdDisplayed(ad: RewardedAdUnit?) {
                // The hub is disposed first, and then the unit is handed to the current adapter.
                // That adapter is null if handlePrebidAd never set one.
                listenerHub.markDisposed()
                adNetworkHandler?.setAdObject(ad)
                adUnitListener?.onAdDisplayed(ad)
            }

            override fun onAdClicked(ad: RewardedAdUnit?) {
                adNetworkHandler?.onAdClicked()
                adUnitListener?.onAdClicked(ad)
            }

            override fun onAdClosed(ad: RewardedAdUnit?) {
                adNetworkHandler?.onAdClosed()
                // On close, the adapter is notified of the close and then stopped, before the app
                // hears of it.
                adNetworkHandler?.onStop()
                adUnitListener?.onAdClosed(ad)
            }

            override fun onUserEarnedReward(rewardedAdUnit: RewardedAdUnit?, reward: Reward?) {
                adUnitListener?.onUserEarnedReward(rewardedAdUnit, reward)
            }

            private fun createLoadCallback(
                prebidAd: RewardedAdUnit?,
                gamRewardedAd: RewardedAd?
            ) = object : RewardedAdLoadCallback() {

                init {
                    // Hooks the GAM ad's full-screen events as soon as the callback object is
                    // created. Each event is reported to the app under the Prebid unit, and
                    // impressions are not forwarded.
                    gamRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            adUnitListener?.onAdClicked(prebidAd)
                        }

                        override fun onAdDismissedFullScreenContent() {
                            adUnitListener?.onAdClosed(prebidAd)
                        }

                        override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
                            // A GAM show failure becomes an AdException with a fixed message plus
                            // the GAM error text; load failures below are converted the same way.
                            adUnitListener?.onAdFailed(
                                prebidAd,
                                AdException("SDK internal error", gamError.message)
                            )
                        }

                        override fun onAdImpression() {

                        }

                        override fun onAdShowedFullScreenContent() {
                            adUnitListener?.onAdDisplayed(prebidAd)
                        }
                    }
                }

                override fun onAdFailedToLoad(gamError: LoadAdError) {
                    adUnitListener?.onAdFailed(prebidAd, AdException("SDK internal error", gamError.message))
                }

                override fun onAdLoaded(gamAd: RewardedAd) {
                    adUnitListener?.onAdLoaded(prebidAd)
                }
            }

            private fun handlePrebidAd(prebidAd: RewardedAdUnit) {
                try {
                    val initializedMediatorExtraData =
                        createAdInfo(prebidAd, null, null).also {
                            // The vendor is overridden to PREBID on the info built for this unit.
                            it.setSdkVendor(AdSdk.PREBID)
                        }

                    requestAds(prebidAd, initializedMediatorExtraData, "PrebidRewardedAdapter")


                    // When this reports that the request was closed before it was ready, no
                    // adapter is attached for later events.
                    val wasClosedBeforeReady = handleNoRequest(currentRequest, AdFormat.REWARDED)

                    if (!wasClosedBeforeReady) {
                        currentRequest?.let {
                            // The current request's adapter becomes the target of later display,
                            // click and close events, and it receives the request's ad object as
                            // loaded.
                            adNetworkHandler = it.getAdapter()
                            adNetworkHandler?.onAdLoaded(it.getAdObject())
                        }
                    }
                } catch (e: Exception) {
                    // Any failure here is logged and swallowed, and the app's onAdLoaded is still
                    // called after this method returns.
                    MibeFenLog.ignore(e)
                }
            }
        }
    }

    private fun loadPrebidHandler() {
        prebidRewardedHandler =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.PREBID,
                AdFormat.REWARDED
            ) as? RewardedConfig3
    }

    /**
     * These lifecycle hooks do nothing, because this unit's state is driven by the listener
     * callbacks.
     */
    override fun prepareAd() {

    }

    override fun startAd() {
    }

    override fun stopAd() {

    }

    override fun release() {
        super.release()
        // After release, the handler is fetched again so that a later load uses the current md
        // paths.
        loadPrebidHandler()
    }

    override fun createAdInfo(
        view: RewardedAdUnit,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo {
        // The GAM ad unit id is read from the unit's RewardedEventHandler found through the event
        // md path. If that handler is not found, the id is null.
        val rewardedEventHandler = ReflectionSearch.findInstanceOrNull(
            RewardedEventHandler::class.java,
            view,
            prebidRewardedHandler?.getEvent()?.md
        ) as? RewardedEventHandler

        val internalAdUnitId = rewardedEventHandler?.let {
            PrebidAdHelper.getGamAdUnitId(it)
        }

        // As a side effect, the id is stored on the controller, and a null id overwrites any
        // earlier value.
        adUnitId = internalAdUnitId


        return AdInstanceInfo(
            AdSdk.PREBID,
            view,
            AdFormat.REWARDED,
            internalAdUnitId
        )
    }
}
