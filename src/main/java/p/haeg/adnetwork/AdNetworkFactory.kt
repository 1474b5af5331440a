/*
 * Picks the controller or native pair for a mediated ad from the mediation SDK and the ad format.
 * GAM paths build an impression request around the ad reference and let one or more extractors
 * derive metadata, which then creates the bridge. AdMob and MAX paths first check the configured
 * adapter list, then build Prebid-based adapters with SDK-specific reference ids. createForFormat
 * is the entry point for banner, interstitial and rewarded ads, while native ads go through
 * createNativeAdapter, which also needs in-app bidding data. Every unsupported combination ends in
 * null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

object AdNetworkFactory {

    fun createInterstitialAdapter(
        mediationSdk: AdSdk,
        adNetworkParams: AdNetworkParams
    ): AdController? {
        return when (mediationSdk) {
            // GAM needs no adapter-list check: a null from extractMetaData, meaning nothing
            // matched, gives a null controller.
            AdSdk.GAM -> {
                PrebidTargetingExtractor(adNetworkParams)
                    .extractMetaData(createRequest(AdObjectType.GAM_INTERSTITIAL_REF, adNetworkParams))
                    ?.createBridge(adNetworkParams)
            }

            AdSdk.ADMOB -> {
                // For interstitial, banner and rewarded paths the ad unit id is the name matched
                // against the configured adapter list, so a null id yields null.
                if (isAdapterSupported(adNetworkParams.adUnitId, mediationSdk, AdFormat.INTERSTITIAL)) {
                    return PrebidInterstitialNetworkFactory().create(adNetworkParams)
                } else {
                    null
                }
            }

            AdSdk.MAX -> {
                if (isAdapterSupported(adNetworkParams.adUnitId, mediationSdk, AdFormat.INTERSTITIAL)) {
                    PrebidInterstitialNetworkFactory().create(adNetworkParams)
                } else {
                    null
                }
            }
            else -> {
                logUnsupported(AdFormat.INTERSTITIAL)
                null
            }
        }
    }

    fun createRewardedAdapter(
        mediationSdk: AdSdk,
        adNetworkParams: AdNetworkParams
    ): AdController? {
        return when (mediationSdk) {
            AdSdk.GAM -> {
                PrebidTargetingExtractor(adNetworkParams)
                    .extractMetaData(createRequest(AdObjectType.GAM_REWARDED_JSON, adNetworkParams))
                    ?.createBridge(adNetworkParams)
            }

            // AdMob and MAX differ only in the three reference ids, given in the order webview,
            // dialog, player.
            AdSdk.ADMOB -> {
                if (isAdapterSupported(adNetworkParams.adUnitId, mediationSdk, AdFormat.REWARDED)) {
                    PrebidRewardedVastAdapter2(
                        adNetworkParams,
                        PrebidMediationRefIdParams(
                            AdObjectType.PREBID_ADMOB_REWARDED_VAST_WEBVIEW,
                            AdObjectType.PREBID_ADMOB_REWARDED_VAST_DIALOG,
                            AdObjectType.PREBID_ADMOB_REWARDED_VAST_EXOPLAYER
                        )
                    )
                } else {
                    null
                }
            }

            AdSdk.MAX -> {
                if (isAdapterSupported(adNetworkParams.adUnitId, mediationSdk, AdFormat.REWARDED)) {
                    PrebidRewardedVastAdapter2(
                        adNetworkParams,
                        PrebidMediationRefIdParams(
                            AdObjectType.PREBID_MAX_REWARDED_VAST_WEBVIEW,
                            AdObjectType.PREBID_MAX_REWARDED_VAST_DIALOG,
                            AdObjectType.PREBID_MAX_REWARDED_VAST_EXOPLAYER
                        )
                    )
                } else {
                    null
                }
            }
            else -> {
                logUnsupported(AdFormat.REWARDED)
                null
            }
        }
    }

    /**
     * Dispatches on the format to the per-SDK creators, reading the mediator SDK from the params;
     * native and any other format return null here.
     */
    fun createForFormat(
        adFormat: AdFormat,
        adNetworkParams: AdNetworkParams
    ): AdController? {
        val mediatorExtraData = adNetworkParams.mediatorExtraData
        var adNetworkInterface: AdController? =
            when (adFormat) {
                AdFormat.BANNER -> {
                    createBannerAdapter(mediatorExtraData.mediatorSdk, adNetworkParams)
                }

                AdFormat.INTERSTITIAL -> {
                    createInterstitialAdapter(mediatorExtraData.mediatorSdk, adNetworkParams)
                }

                AdFormat.REWARDED -> {
                    createRewardedAdapter(mediatorExtraData.mediatorSdk, adNetworkParams)
                }

                else -> {
                   null
                }
            }
        // Only a created controller is touched: the SDK it reports is stored as the vendor on its
        // own session's extra data.
        adNetworkInterface?.let {
            it.getAdSession().mediatorExtraData
                .setSdkVendor(it.getAdSdk())
        }
        return adNetworkInterface
    }

    fun createBannerAdapter(
        mediationSdk: AdSdk,
        adNetworkParams: AdNetworkParams
    ): AdController? {
        return when (mediationSdk) {
            AdSdk.GAM -> {
                val request = createRequest(AdObjectType.GAM_BANNER_REF, adNetworkParams)

                // Order sets precedence: the first extractor that returns non-null metadata wins,
                // so a Nimbus match hides any Prebid or Amazon match, and all three read the same
                // request object.
                val extractors = listOf(
                    NimbusBiddingHandler(adNetworkParams),
                    PrebidTargetingExtractor(adNetworkParams),
                    AmazonBidMatcher(adNetworkParams)
                )
                extractors.firstNotNullOfOrNull {
                    it.extractMetaData(request)
                }?.createBridge(adNetworkParams)
            }

            AdSdk.ADMOB -> {
                if (isAdapterSupported(adNetworkParams.adUnitId, mediationSdk, AdFormat.BANNER)) {
                    return PrebidReflectionBannerAdapter(
                        adNetworkParams,
                        PrebidMediationRefIdParams(
                            AdObjectType.PREBID_ADMOB_BANNER_MRAID_WEBVIEW
                        )
                    )
                } else {
                    null
                }
            }

            AdSdk.MAX -> {
                if (isAdapterSupported(adNetworkParams.adUnitId, mediationSdk, AdFormat.BANNER)) {
                    // MAX banners branch on the vendor already recorded in the params' extra data:
                    // AMAZON uses the Amazon adapter's own getAdapter result, and any other vendor
                    // gets the Prebid MRAID webview adapter.
                    return when (adNetworkParams.mediatorExtraData.getSdkVendor()) {
                        AdSdk.AMAZON -> {
                            AmazonBannerAdapter(adNetworkParams).getAdapter()
                        }

                        else -> {
                            PrebidReflectionBannerAdapter(
                                adNetworkParams,
                                PrebidMediationRefIdParams(AdObjectType.PREBID_MAX_BANNER_MRAID_WEBVIEW)
                            )
                        }
                    }
                } else {
                    null
                }
            }
            else -> {
                logUnsupported(AdFormat.BANNER)
                null
            }
        }
    }

    fun createNativeAdapter(
        mediatorExtraData: AdInstanceInfo,
        ad: Any?,
        inAppBidding: InAppBidding?,
        adapterName: String?,
        nativeFormatClass: AdType2
    ): AdPair? {
        // Without in-app bidding data no native pair is built, whatever the SDK.
        if (inAppBidding == null) {
            return null
        }
        return when (mediatorExtraData.mediatorSdk) {
            AdSdk.GAM -> {
                // GAM native builds its own params from the given ad and passes no request to the
                // extractor, unlike the other GAM paths.
                val adParams = createAdParams(mediatorExtraData, ad, inAppBidding)
                // A result from extractMetaData that is not a DefaultBidderAdapter yields null, as does a
                // missing type chooser.
                val bidder = PrebidTargetingExtractor(adParams)
                    .extractMetaData(null) as? DefaultBidderAdapter
                bidder?.let {
                    it.detailsTypeChooser?.createBid(
                        ad, inAppBidding, mediatorExtraData, nativeFormatClass, it.bidderUUID
                    )
                }
            }

            AdSdk.ADMOB -> {
                // Native checks the adapter name supplied by the caller, not an ad unit id.
                if (isAdapterSupported(adapterName, mediatorExtraData.mediatorSdk, AdFormat.NATIVE)) {
                    // The pair combines a JSON extractor with a wrapper whose cache id adapter
                    // carries freshly built params and the SDK-specific native UUID reference.
                    return AdPair(
                        NativeAdJsonExtractor2(),
                        PrebidAdWrapper(
                            inAppBidding,
                            null,
                            CacheIdAdapter(
                                adParams = createAdParams(mediatorExtraData, ad, inAppBidding),
                                refId = AdObjectType.PREBID_ADMOB_NATIVE_STRING_UUID
                            ),
                            mediatorExtraData,
                            nativeFormatClass,
                            null
                        )
                    )
                } else {
                    null
                }
            }

            AdSdk.MAX -> {
                if (isAdapterSupported(adapterName, mediatorExtraData.mediatorSdk, AdFormat.NATIVE)) {
                    return AdPair(
                        NativeAdJsonExtractor2(),
                        PrebidAdWrapper(
                            inAppBidding,
                            null,
                            CacheIdAdapter(
                                adParams = createAdParams(mediatorExtraData, ad, inAppBidding),
                                refId = AdObjectType.PREBID_MAX_NATIVE_STRING_UUID
                            ),
                            mediatorExtraData,
                            nativeFormatClass,
                            null
                        )
                    )
                } else {
                    null
                }
            }
            else -> {
                logUnsupported(AdFormat.NATIVE)
                null
            }
        }
    }

    private fun createAdParams(
        mediatorExtraData: AdInstanceInfo,
        ad: Any?,
        inAppBidding: InAppBidding?
    ): AdNetworkParams {
        // Each call creates a new incident handler and a new event bus on the shared scope, so the
        // params built here share no handler or bus with the caller's objects.
        return AdNetworkParams(
            AdIncidentHandler(),
            mediatorExtraData,
            ad,
            EventBus(ScopeProvider.scope),
            inAppBidding = inAppBidding
        )
    }

    private fun isAdapterSupported(
        adapterName: String?,
        mediationSdk: AdSdk,
        adFormat: AdFormat
    ): Boolean {
        // True only when the name is non-null, the SDK's adapter object for the format is a
        // PlayerConfigProvider with a config source, and some listed entry is a substring of the
        // name. For example, entry "Bar" matches the name "FooBarAdapter", while an empty or
        // missing list gives false.
        return adapterName != null && (AdSdkManager2.getDefaultInstance()
            .getAdapterObject(mediationSdk, adFormat) as? PlayerConfigProvider)
            ?.configSource
            ?.adapters?.any { adapterName.contains(it) } == true
    }

    private fun createRequest(refId: AdObjectType, adNetworkParams: AdNetworkParams) : ImpressionTracker {
        val format = adNetworkParams.mediatorExtraData.getFormat()
        // The GAM config is looked up for the params' format whatever the mediator is; if it is
        // not an AdNetworkBaseConfig, the request gets a null config.
        val unit = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.GAM, format) as? AdNetworkBaseConfig
        val r = ImpressionTracker(
            config = unit,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adFormat = format,
            refId = refId,
        )
        // The tracker holds the ad only weakly, so it does not keep the ad alive.
        r.setAdView(WeakReference(adNetworkParams.adRef))
        return r
    }

    private fun logUnsupported(adFormat: AdFormat) {
    }

    /**
     * Lets Java callers reach the singleton through a static getter that returns the object
     * itself.
     */
    @JvmStatic
    val instance: AdNetworkFactory
        get() = this
}
