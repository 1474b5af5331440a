/*
 * Sits between the Yandex rewarded SDK and the publisher. The publisher's load listener comes from
 * the mediation params, and createAdObject returns an internal load listener instead. When an ad
 * loads, it is kept weakly and given an internal event listener. It is then checked in a coroutine
 * that builds an adapter into adNetworkHandler, and the publisher hears of the load only after
 * that coroutine completes. Shown, clicked and dismissed events go on to adNetworkHandler, while
 * the other events are only logged.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YandexRewardedAdapter3(
    mediationParams: MediationParams
) : AdUnitController<RewardedAd>(mediationParams) {

    /**
     * Null when the publisher's listener is not a RewardedAdLoadListener; load results then reach
     * only the internal handling.
     */
    private var rewardedListener: RewardedAdLoadListener? =
        mediationParams.adListener as? RewardedAdLoadListener?

    override fun createAdObject(): RewardedAdLoadListener? {
        return internalLoadListener as? RewardedAdLoadListener
    }

    init {
        refresh()
    }

    private val internalLoadListener: RewardedAdLoadListener =
        object : RewardedAdLoadListener {
            override fun onAdFailedToLoad(error: AdRequestError) {
                MibeFenLog.error("Yandex onAdFailedToLoad -> ${error.code} | ${error.adUnitId}")
                // Failures skip the check and go straight to the publisher.
                rewardedListener?.onAdFailedToLoad(error)
            }

            override fun onAdLoaded(rewarded: RewardedAd) {
                restart()
                adObjectRef = WeakReference(rewarded)
                // The internal listener is attached before the check starts, so shown, clicked and
                // dismissed events reach adNetworkHandler.
                rewarded.setAdEventListener(internalEventListener)
                // Reads the ad back through the weak reference; createAdInfo needs it to be
                // non-null.
                val mediatorData = createAdInfo(adObjectRef?.get() as RewardedAd?, null, null)
                val request = createRequest(rewarded, mediatorData, "YandexMediationAdapter")

                // The completion handler fires on every outcome, including the early return and an
                // exception, so the publisher is told of the load in each case.
                request.scope.launch() {
                    currentRequest = AdNetworkAdapterFactory.createAdapter(request)
                    // Without a usable request, adNetworkHandler is left as it was and only the
                    // publisher callback runs.
                    if (handleNoRequest(currentRequest, AdFormat.REWARDED)) return@launch
                    adNetworkHandler = currentRequest?.getAdapter()
                    adNetworkHandler?.onAdLoaded(currentRequest?.getAdObject())
                }.invokeOnCompletion {
                    // The publisher's listener is told on the main thread once the check is done
                    ScopeProvider.instance.sharedScope.launch(Dispatchers.Main) {
                        rewardedListener?.onAdLoaded(rewarded)
                    }
                }
            }

        }

    private val internalEventListener: RewardedAdEventListener =
        object : RewardedAdEventListener {

            override fun onAdShown() {
                // The handler gets the ad through the weak reference, which is null if the ad has
                // been collected.
                adNetworkHandler?.setAdObject(adObjectRef?.get())
                MibeFenLog.info("Yandex onAdShown")
            }

            override fun onAdClicked() {
                adNetworkHandler?.onAdClicked()
                MibeFenLog.info("Yandex onAdClicked")
            }

            override fun onAdFailedToShow(adError: AdError) {
                // Failed shows are logged here and not passed to adNetworkHandler.
                MibeFenLog.info("Yandex onAdFailedToShow")
            }

            override fun onAdDismissed() {
                adNetworkHandler?.onAdClosed()
                MibeFenLog.info("Yandex onAdDismissed")
            }

            override fun onRewarded(reward: Reward) {
                MibeFenLog.info("Yandex onRewarded -> ${reward.amount} | ${reward.type}")
            }

            override fun onAdImpression(impressionData: ImpressionData?) {
                MibeFenLog.info("Yandex onAdImpression")
            }
        }

    override fun startAd() {

    }

    override fun stopAd() {

    }

    override fun prepareAd() {

    }

    override fun createAdInfo(
        view: RewardedAd?,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo {
        // Also stores the ad unit id on the controller. A null view makes the !! below throw, so
        // callers must pass a loaded ad.
        adUnitId = view?.info?.adUnitId
        return AdInstanceInfo(
            AdSdk.YANDEX,
            view!!,
            AdFormat.REWARDED,
            adUnitId
        )
    }

}
