/*
 * Loads metadata for a Prebid native ad. When an ad arrives, handleAdLoaded builds network params
 * and a details holder around a Prebid native data extractor and ad wrapper, then stores the
 * holder as loadTask. If the holder yields a loader pair, its extractor becomes responseParser,
 * its native info becomes tracker and its wrapper becomes adAdapter. buildMetadata later reads the
 * placement and SDK from that adAdapter and copies the header-bidding properties from its view
 * wrapper.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

class PrebidNativeAdapter2(mediationParams: MediationParams) : AbstractAdLoader<PrebidNativeAd>(mediationParams) {

    override fun buildMetadata(
        nativeAd: PrebidNativeAd,
        extractedData: JSONObject?
    ): AdContextHolder {
        return AdContextHolder(
            placement,
            adAdapter.getAdSdk()
        ).apply {
            val adapter = adAdapter.getAdViewWrapper() as? BidderAdViewLoader
            // Passes null when the view wrapper is not a BidderAdViewLoader.
            setHeaderBidProperties(adapter?.listener)
        }
    }

    override fun handleAdLoaded(nativeAd: PrebidNativeAd) {
        val adInstanceInfo = AdInstanceInfo(
            AdSdk.PREBID,
            nativeAd,
            AdFormat.NATIVE,
            placement
        )

        AdNetworkParams(
            eventsBridge = AdIncidentHandler(),
            mediatorExtraData = adInstanceInfo,
            loadedAd = nativeAd,
            eventBus = EventBus(ScopeProvider.instance.scope),
            inAppBidding = bidding
        ).let { adHolder ->
            val adPair = AdNetworkDetailsHolder(
                adHolder,
                AdPair(
                    PrebidNativeDataExtractor(),
                    PrebidAdWrapper(
                        inAppBidding = bidding,
                        adActivityClassNames = null,
                        dataExtractor = AdViewWrapper(adHolder),
                        mediatorExtraData = adInstanceInfo,
                        nativeFormatClass = AdType2.NATIVE_AD,
                        eventBus = eventScope,
                    )
                )
            ).also {
                // This is stored before getAdPair is called, so loadTask is replaced even when no
                // pair comes back.
                loadTask = it
            }.getAdPair()
            // With no loader, the previous tracker, responseParser and adAdapter stay in
            // place.
            if (adPair != null) {
                // Records on adInstanceInfo the SDK that the new wrapper reports.
                adInstanceInfo.setSdkVendor(adPair.second.getAdSdk())
                tracker = adPair.first?.getNativeAdInfo()
                responseParser = adPair.first
                adAdapter = adPair.second
            }
        }
    }

    override fun getAdObject(): Any? {
        return null
    }

}
