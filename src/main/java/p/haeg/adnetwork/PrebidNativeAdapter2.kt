package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

/**
 * Loads Prebid native ads and builds metadata from the current adapter.
 */
class PrebidNativeAdapter2(mediationParams: MediationParams) : AbstractAdLoader<PrebidNativeAd>(mediationParams) {

    override fun buildMetadata(
        nativeAd: PrebidNativeAd,
        extractedData: JSONObject?
    ): AdContextHolder {
        return AdContextHolder(
            adUnitId = placement,
            nativeAdInfo = adAdapter.getAdInfo()
        ).apply {
            // Header bidding data is set only when the view wrapper is a BidderAdViewLoader.
            // Otherwise it is set to null.
            val adapter = adAdapter.getAdViewWrapper() as? BidderAdViewLoader
            setHeaderBidding(adapter?.listener)
        }
    }

    override fun handleAdLoaded(nativeAd: PrebidNativeAd) {
        val adInstanceInfo = AdInstanceInfo(
            adSdk = AdSdk.PREBID,
            adType = AdFormat.NATIVE,
            placement = placement,
            adResources = nativeAd
        )

        // Each loaded ad gets its own holder and EventBus on the shared scope.
        AdNetworkParams(
            eventsBridge = AdIncidentHandler(),
            mediatorExtraData = adInstanceInfo,
            loadedAd = nativeAd,
            eventBus = EventBus(ScopeProvider.instance.scope),
            inAppBidding = inAppBidding
        ).let { adHolder ->
            val adPair = AdLoadTask(
                adHolder,
                AdPair(
                    PrebidNativeDataExtractor(),
                    PrebidAdWrapper(
                        inAppBidding = inAppBidding,
                        bannerAdViewLoader = null,
                        adViewWrapper = AdViewWrapper(adHolder),
                        adInstanceInfo = adInstanceInfo,
                        adTyp = AdType2.NATIVE_AD,
                        eventBus = eventScope,
                    )
                )
            ).also {
                // loadTask is stored before getLoader runs, so it is kept even when no loader
                // results.
                loadTask = it
            }.getAdPair()
            // With no loader, the previous tracker, responseParser and adAdapter stay in
            // place.
            if (adPair != null) {
                // The new adapter's info is copied into adInstanceInfo before the fields are
                // replaced.
                adInstanceInfo.setAdInfo(adPair.second.getAdInfo())
                tracker = adPair.first?.nativeAdInfo
                responseParser = adPair.first
                adAdapter = adPair.second
            }
        }
    }

    override fun getAdObject(): Any? {
        // Native ads have no full-screen callback.
        return null
    }

}
