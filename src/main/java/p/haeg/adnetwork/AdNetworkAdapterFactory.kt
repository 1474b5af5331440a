/*
 * Turns mediation parameters into a format-specific ad adapter. createAdapter first settles which
 * ad network SDK served the ad. It keeps an SDK already set on mediatorExtraData; otherwise it
 * asks resolveSdk, which uses publisher config, then AdSdkManager2, filtered by publisher
 * permission and adapter support. As a last resort it matches adUnitId against each registered
 * protocol's adapter name. The chosen SDK is written back into mediatorExtraData, and
 * createAdapterForFormat dispatches on the ad format to a builder that switches on that SDK. The
 * banner, interstitial, rewarded and native builders try the in-app bidding factory first, and
 * failures are reported through AdapterLogger and surface as null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.uan.UANFailureReason
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/**
 * Holds no state besides instance; it reads the AdSdkManager, AdSdkManager2 and AdapterRegistry
 * singletons and mutates only the mediatorExtraData it is given.
 */
object AdNetworkAdapterFactory {

    /**
     * Exposes the object itself as a static field so Java callers can reach it as
     * AdNetworkAdapterFactory.instance.
     */
    @JvmField
    val instance: AdNetworkAdapterFactory = this

    /**
     * Returns null when no SDK can be settled or the format builder yields nothing.
     * hasCreativeId() serves as resolveSdk's bidding flag, and adUnitId serves as its adapter
     * description.
     */
    fun createAdapter(adNetworkParams: AdNetworkParams): BaseAdapter? = with(adNetworkParams) {
        // An SDK already set by the caller skips resolution entirely and is used even if it would
        // fail resolveSdk's permission and support checks.
        val resolvedSdk = if (mediatorExtraData.adNetworkSdk == AdSdk.NONE) {
            resolveSdk(
                mediatorExtraData.mediatorSdk,
                mediatorExtraData.placementId,
                mediatorExtraData.hasCreativeId(),
                adUnitId,
                mediatorExtraData.adFormat
            )
        } else {
            mediatorExtraData.adNetworkSdk
        }

        // The name lookup runs only when resolveSdk gave null or NONE; with no registered
        // protocols there is nothing to match, so null is returned before any builder runs.
        val detectedSdk = when {
            resolvedSdk != null && resolvedSdk != AdSdk.NONE -> resolvedSdk
            AdSdkManager.instance.adNetworkProtocols.isEmpty() -> return null
            else -> findSdkByAdapterName(adUnitId, mediatorExtraData.adFormat) ?: return null
        }
        // Must precede createAdapterForFormat, because every builder and every failure report
        // reads adNetworkSdk from mediatorExtraData rather than from a parameter.
        mediatorExtraData.adNetworkSdk = detectedSdk
        return createAdapterForFormat(this)
    }


    /**
     * With no publisher config every SDK passes. With a config, the SDK must be listed or
     * hasFormatConfig must be true.
     */
    private fun isSdkAllowed(adSdk: AdSdk, adFormat: AdFormat): Boolean =
        if (AdSdkManager.instance.publisherConfig == null) {
            true
        } else {
            // isAdSdkConfigured checks the config's adNetworks list, while hasFormatConfig checks
            // adNetworkAdapterDescriptions for this format.
            isAdSdkConfigured(adSdk) || hasFormatConfig(adSdk, adFormat)
        }

    /**
     * Picks the adapter class and reflection ids from the runtime type of adRef, not from the SDK.
     * NativeAd gets the unified JSON id, NativeCustomFormatAd gets GamNativeAdapter with the
     * custom-format JSON id, and anything else, null included, gets the fallback JSON id. The
     * object and custom-object ids are the same in all three branches.
     */
    private fun createNativeAdMobAdapter(adNetworkParams: AdNetworkParams): BaseAdapter {
        val nativeAd = adNetworkParams.adRef
        val adNetworkDetails = adNetworkParams.mediatorExtraData
        val finalSdk = adNetworkDetails.adNetworkSdk
        val adapter = when (nativeAd) {
            is NativeAd -> AdMobNativeAdapter(
                finalSdk,
                adNetworkDetails,
                AdmobGamNativeAdReflectionIds(
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_JSON,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                )
            )

            is NativeCustomFormatAd -> GamNativeAdapter(
                finalSdk,
                adNetworkDetails,
                AdmobGamNativeAdReflectionIds(
                    AdObjectType.ADMOB_GAM_UNIFIED_CUSTOM_FORMAT_NATIVE_JSON,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                )
            )

            else -> AdMobNativeAdapter(
                finalSdk,
                adNetworkDetails,
                AdmobGamNativeAdReflectionIds(
                    AdObjectType.ADMOB_GAM_NATIVE_FALLBACK_JSON,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                )
            )
        }

        // Every branch is paired with NativeAdJsonSerializer, the GAM custom-format one included.
        return AdNetworkDetailsHolder(
            adNetworkParams,
            AdPair(NativeAdJsonSerializer(), adapter)
        )
    }


    /**
     * With in-app bidding, a non-null adapter from AdNetworkFactory wins; a null falls through to
     * the SDK switch, so a bidding ad from a listed network still gets an adapter. Unlisted SDKs
     * return null, which createAdapterForFormat reports as an unsupported network.
     */
    private fun createInterstitialAdapter(adNetworkParams: AdNetworkParams): BaseAdapter? =
        with(adNetworkParams) {
            if (hasInAppBidding()) {
                AdNetworkFactory.instance.createForFormat(AdFormat.INTERSTITIAL, adNetworkParams)
                    ?.let {
                        return AdNetworkParamsWrapper(it)
                    }
            }
            return when (mediatorExtraData.adNetworkSdk) {
                AdSdk.ADCOLONY -> AdNetworkParamsWrapper(AdColonyInterstitialWrapper2(adNetworkParams))
                AdSdk.ADMOB -> InterstitialAdapter2(adNetworkParams)
                AdSdk.APPLOVIN -> ApplovinInterstitialAdapter(adNetworkParams)
                AdSdk.CHARTBOOST -> ChartboostInterstitialAdapter(adNetworkParams)
                AdSdk.FACEBOOK -> FacebookInterstitialAdapter(adNetworkParams)
                AdSdk.FYBER -> AdNetworkParamsWrapper(
                    FyberInterstitialFactory().create(
                        adNetworkParams
                    )
                )
                AdSdk.GAM -> InterstitialAdapter3(adNetworkParams)
                AdSdk.IRONSOURCE -> IronSourceAdAdapter(adNetworkParams)
                AdSdk.INMOBI -> InterstitialAdapter(adNetworkParams)
                AdSdk.MINTEGRAL -> MintegralInterstitialResolver(adNetworkParams)
                AdSdk.PREBID -> AdNetworkParamsWrapper(RewardedAdapterFactory().createAdapter(adNetworkParams))
                AdSdk.VUNGLE -> InterstitialAdFinder(adNetworkParams)
                AdSdk.PANGLE -> InterstitialBridgeAdapter(adNetworkParams)
                AdSdk.BIGO_ADS -> BigoInterstitialAdapter(adNetworkParams)
                AdSdk.YANDEX -> YandexInterstitialAdapter(adNetworkParams)
                AdSdk.MYTARGET -> MyTargetInterstitialAdapter(adNetworkParams)
                AdSdk.BID_MACHINE -> InterstitialAdLoader(adNetworkParams)
                AdSdk.OPEN_WRAP_DFP -> AdapterWrapper(adNetworkParams)
                AdSdk.UNITY -> MediatedAdResolver(adNetworkParams)
                AdSdk.MOLOCO -> IronSourceMolocoAdFactory(adNetworkParams)
                else -> null
            }
        }

    /**
     * Follows the same order as the other builders, bidding pair first and then a per-SDK choice;
     * ADMOB and GAM share one path that branches on the ad object's type.
     */
    private fun createNativeAdapter(adNetworkParams: AdNetworkParams): BaseAdapter? =
        with(adNetworkParams) {
            // handling in app bidding nativeAd
            if (hasInAppBidding()) {
                getNativeAdPair(adNetworkParams)?.let {
                    // A non-null pair is wrapped directly; a null pair drops through to the SDK
                    // switch.
                    return AdNetworkDetailsHolder(adNetworkParams, it)
                }
            }
            return when (mediatorExtraData.adNetworkSdk) {
                AdSdk.ADMOB, AdSdk.GAM -> createNativeAdMobAdapter(adNetworkParams)
                AdSdk.FACEBOOK -> AdNetworkDetailsHolder(
                    adNetworkParams,
                    AdPair(FacebookNativeAdSerializer(), FacebookNativeAd(mediatorExtraData))
                )
                // When adRef is null the pair carries a null adapter, yet the holder is still
                // returned, so createAdapterForFormat reports no failure.
                AdSdk.APPLOVIN -> AdNetworkDetailsHolder(
                    adNetworkParams,
                    AdPair(
                        NativeAdJsonMapper2(),
                        adRef?.let { AppLovinNativeAdapter(it, mediatorExtraData) }
                    )
                )
                AdSdk.VUNGLE -> VungleNativeResolver(
                    adNetworkParams
                )
                // Unlike the AppLovin branch, NativeAdWrapper is built even when adRef is null.
                AdSdk.MINTEGRAL -> AdNetworkDetailsHolder(
                    adNetworkParams,
                    AdPair(
                        JsonAdDataSource(),
                        NativeAdWrapper(adRef, mediatorExtraData)
                    )
                )
                AdSdk.BID_MACHINE -> NativeAdNetwork(
                    adNetworkParams
                )
                AdSdk.VIBER_EXCHANGE -> ViberNativeAdNetwork(
                    adNetworkParams
                )
                AdSdk.PANGLE -> PangleNativeAdapter(
                    adNetworkParams
                )
                AdSdk.BIGO_ADS -> BigoNativeAdapter(
                    adNetworkParams
                )
                AdSdk.MYTARGET -> MyTargetNativeAdapter(
                    adNetworkParams
                )
                AdSdk.INMOBI -> InMobiNativeAdapter2(
                    adNetworkParams
                )
                AdSdk.MOLOCO -> MolocoNativeAdapter2(
                    adNetworkParams
                )
                else -> null
            }
        }

    /**
     * Builds the in-app bidding native pair from the individual fields, always tagged
     * AdType2.NATIVE_AD; a null result sends createNativeAdapter on to its SDK switch.
     */
    private fun getNativeAdPair(adNetworkParams: AdNetworkParams): AdPair? {
        return AdNetworkFactory.instance.createNativeAdapter(
            adNetworkParams.mediatorExtraData, adNetworkParams.adRef,
            adNetworkParams.inAppBidding,
            adNetworkParams.adUnitId,
            AdType2.NATIVE_AD
        )
    }

    /**
     * Mirrors the interstitial builder, with AdFormat.REWARDED for the bidding attempt and one
     * rewarded adapter per listed SDK; other SDKs yield null.
     */
    private fun createRewardedAdapter(adNetworkParams: AdNetworkParams): BaseAdapter? =
        with(adNetworkParams) {
            if (hasInAppBidding()) {
                AdNetworkFactory.instance.createForFormat(AdFormat.REWARDED, adNetworkParams)?.let {
                    return AdNetworkParamsWrapper(it)
                }
            }
            return when (mediatorExtraData.adNetworkSdk) {
                AdSdk.ADCOLONY -> AdNetworkParamsWrapper(AdColonyRewardedNetwork(adNetworkParams))
                AdSdk.ADMOB -> RewardedAdLoader(adNetworkParams)
                AdSdk.APPLOVIN -> AppLovinRewardedAdapter(adNetworkParams)
                AdSdk.CHARTBOOST -> ChartboostRewardedAdNetwork(adNetworkParams)
                AdSdk.FACEBOOK -> RewardedVideoAdapter(adNetworkParams)
                AdSdk.FYBER -> FyberRewardedAdNetwork(adNetworkParams)
                AdSdk.GAM -> RewardedAdResolver(adNetworkParams)
                AdSdk.IRONSOURCE -> IronSourceAdapter2(adNetworkParams)
                AdSdk.INMOBI -> RewardedAdFinder(adNetworkParams)
                AdSdk.MINTEGRAL -> MintegralRewardedAdapter(adNetworkParams)
                AdSdk.PREBID -> AdNetworkParamsWrapper(
                    PrebidRewardedVastAdapter(
                        adNetworkParams
                    )
                )
                AdSdk.VUNGLE -> RewardedAdNetworkAdapter(adNetworkParams)
                AdSdk.PANGLE -> PangleRewardedHelper(adNetworkParams)
                AdSdk.BIGO_ADS -> BigoRewardedAdNetwork(adNetworkParams)
                AdSdk.YANDEX -> YandexRewardedAdapter(adNetworkParams)
                AdSdk.MYTARGET -> MyTargetRewardResolver(
                    adNetworkParams
                )
                AdSdk.BID_MACHINE -> RewardedAdNetwork(adNetworkParams)
                AdSdk.OPEN_WRAP_DFP -> GenericAdHelper(adNetworkParams)
                AdSdk.UNITY -> MediationAdAdapter(adNetworkParams)
                AdSdk.MOLOCO -> RewardedAdResolver2(adNetworkParams)
                else -> null
            }
        }

    /**
     * Makes no in-app bidding attempt and knows only ADMOB and GAM, so every other network is
     * reported as unsupported for this format.
     */
    private fun createRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams): BaseAdapter? =
        with(adNetworkParams) {
            return when (mediatorExtraData.adNetworkSdk) {
                AdSdk.ADMOB -> AdNetworkParamsWrapper(AdMobRewardedInterstitialAdapter(adNetworkParams))
                AdSdk.GAM -> AdNetworkParamsWrapper(GamRewardedInterstitialAdapter(adNetworkParams))
                else -> null
            }
        }

    /**
     * Three null outcomes differ. An unsupported format is reported as UNSUPPORTED_ADFORMAT. A
     * supported format outside the five handled here returns null with no report. A builder
     * returning null is reported as UNSUPPORTED_ADNETWORK.
     */
    private fun createAdapterForFormat(adNetworkParams: AdNetworkParams): BaseAdapter? {
        try {
            if (!AdFormat.isSupported(adNetworkParams.mediatorExtraData.adFormat)) {
                AdapterLogger.reportFailure(
                    UANFailureReason.UNSUPPORTED_ADFORMAT,
                    UANFailureReason.UNSUPPORTED_ADFORMAT.getDescription(adNetworkParams.mediatorExtraData.adFormat.toString()),
                    mediation = adNetworkParams.mediatorExtraData.mediatorSdk.id,
                    adNetwork = adNetworkParams.mediatorExtraData.adNetworkSdk.id
                )
                return null
            }
            val adapter = when (adNetworkParams.mediatorExtraData.adFormat) {
                AdFormat.BANNER -> createBannerAdapter(adNetworkParams)
                AdFormat.INTERSTITIAL -> createInterstitialAdapter(adNetworkParams)
                AdFormat.REWARDED -> createRewardedAdapter(adNetworkParams)
                AdFormat.REWARDED_INTERSTITIAL -> createRewardedInterstitialAdapter(adNetworkParams)
                AdFormat.NATIVE -> createNativeAdapter(adNetworkParams)
                else -> return null
            }

            if (adapter == null) {
                // The description carries the SDK's displayName, with the format, mediator and SDK
                // ids as context.
                with(adNetworkParams.mediatorExtraData.adNetworkSdk) {
                    AdapterLogger.reportFailure(
                        UANFailureReason.UNSUPPORTED_ADNETWORK,
                        UANFailureReason.UNSUPPORTED_ADNETWORK.getDescription(this.displayName),
                        adNetworkParams.mediatorExtraData.adFormat.id,
                        adNetworkParams.mediatorExtraData.mediatorSdk.id,
                        this.id
                    )
                }
            }
            return adapter
        } catch (e: Exception) {
            // Any exception thrown while building, for example by an adapter constructor, is
            // swallowed and becomes a plain null with no failure report.
            MibeFenLog.ignore(e)
        }
        return null
    }

    /**
     * With no publisher config, a null list reaches isSdkListed; isSdkAllowed never makes this
     * call in that case.
     */
    private fun isAdSdkConfigured(adSdk: AdSdk) =
        AdUtils.isSdkListed(
            AdSdkManager.instance.publisherConfig?.adNetworks(),
            adSdk
        )

    /**
     * Bidding attempt with AdFormat.BANNER first, then the per-SDK table; AMAZON and MESON are
     * handled by no other builder.
     */
    private fun createBannerAdapter(adNetworkParams: AdNetworkParams): BaseAdapter? =
        with(adNetworkParams) {
            if (hasInAppBidding()) {
                AdNetworkFactory.instance.createForFormat(AdFormat.BANNER, adNetworkParams)?.let {
                    return AdNetworkParamsWrapper(it)
                }
            }
            return when (mediatorExtraData.adNetworkSdk) {
                AdSdk.ADCOLONY -> AdNetworkParamsWrapper(AdColonyBannerAdapter(adNetworkParams))
                AdSdk.ADMOB -> AdMobNativeResolver(adNetworkParams)
                AdSdk.APPLOVIN -> AppLovinBannerAdapter(adNetworkParams)
                AdSdk.AMAZON -> AmazonBannerAdapter(adNetworkParams)
                AdSdk.CHARTBOOST -> ChartboostBannerFinder(adNetworkParams)
                AdSdk.FACEBOOK -> FacebookBannerAdapter5(adNetworkParams)
                AdSdk.FYBER -> FyberBannerAdapter(adNetworkParams)
                AdSdk.GAM -> GamBannerAdapter(adNetworkParams)
                AdSdk.IRONSOURCE -> MaxNetworkAdapter(adNetworkParams)
                AdSdk.INMOBI -> InMobiNativeAdapter(adNetworkParams)
                AdSdk.MESON -> AdNetworkParamsWrapper(MesonBannerAdapter(adNetworkParams))
                AdSdk.MINTEGRAL -> MaxMediationAdapter(adNetworkParams)
                AdSdk.PREBID -> AdNetworkParamsWrapper(RewardedAdapterFactory2().createAdapter(adNetworkParams))
                AdSdk.VUNGLE -> VungleBannerAdapter(adNetworkParams)
                AdSdk.PANGLE -> PangleBannerResolver(adNetworkParams)
                AdSdk.BIGO_ADS -> BigoBannerAdapter(adNetworkParams)
                AdSdk.YANDEX -> YandexBannerAdapter(adNetworkParams)
                AdSdk.MYTARGET -> MyTargetAdapter(adNetworkParams)
                AdSdk.BID_MACHINE -> BidMachineBannerAdapter(adNetworkParams)
                AdSdk.OPEN_WRAP_DFP -> FallbackRewardedAdapter(adNetworkParams)
                AdSdk.VIBER_EXCHANGE -> ViberBannerAdapter(adNetworkParams)
                else -> null
            }
        }


    /**
     * Finds the first available AdSdk that has a registered protocol and is associated with the given adapter name.
     *
     * @param adapterName The name of the adapter to search for.
     * @return The matching AdSdk if found and active, otherwise null.
     */
    private fun findSdkByAdapterName(adapterName: String, adFormat: AdFormat): AdSdk? {
        if (AdSdkManager.instance.adNetworkProtocols.isEmpty()) return null

        // Takes the first protocol, in map iteration order, whose adapter name for this format
        // equals adapterName, and keeps it only if the registry reports COMPLETE. An incomplete
        // first match gives null even if a later entry would also match.
        return AdSdkManager.instance.adNetworkProtocols
            .entries
            .firstOrNull { it.value.adNetworkAdapterName(adFormat) == adapterName }
            ?.key
            ?.takeIf {
                AdapterRegistry.instance.getAdapterStatus(it) == AdapterStatus.COMPLETE
            }
    }

    /**
     * When the bidding flag is false, the mediation SDK is replaced by a lookup; when true, the
     * mediation SDK itself is the candidate. In both cases isAdapterSupported must accept it, and
     * a failed init, NONE or an unsupported pair returns null.
     */
    private fun resolveSdk(
        fromMediation: AdSdk,
        adUnitId: String,
        isBidding: Boolean,
        adNetworkDesc: String,
        adFormat: AdFormat
    ): AdSdk? {

        var detectedAdSdk: AdSdk? = fromMediation

        // Nothing is resolved before the manager has initialised, so this is reported as an
        // integration error and createAdapter falls back to its name lookup.
        if (AdSdkManager.instance.isInitNotSucceeded) {
            AdapterLogger.reportFailure(
                UANFailureReason.INTEGRATION_ERROR,
                UANFailureReason.INTEGRATION_ERROR.getDescription(),
                adFormat.id, fromMediation.id
            )
            return null
        }

        if (!isBidding) {

            // Publisher configuration is consulted first; AdSdkManager2 resolves from the
            // description only when that yields nothing.
            detectedAdSdk =
                findFallbackSdk(
                    fromMediation,
                    adNetworkDesc,
                    adFormat
                ) ?: AdSdkManager2.getDefaultInstance().resolveSdk(
                    fromMediation,
                    adNetworkDesc,
                    adFormat
                )

            // Null or NONE is reported as UNSUPPORTED_ADAPTER, and a real SDK the publisher config
            // disallows is reported as PUBLISHER_ADNETWORK_IGNORE. Both become NONE. The run block
            // fires only in the first case, because the disallowed branch returns NONE rather than
            // null.
            detectedAdSdk = detectedAdSdk?.takeIf { it != AdSdk.NONE }?.let {
                if (isSdkAllowed(it, adFormat)) {
                    it
                } else {
                    AdapterLogger.reportFailure(
                        UANFailureReason.PUBLISHER_ADNETWORK_IGNORE,
                        UANFailureReason.PUBLISHER_ADNETWORK_IGNORE.getDescription(it.displayName),
                        adFormat.id, fromMediation.id, it.id
                    )
                    AdSdk.NONE
                }
            } ?: run {
                AdapterLogger.reportFailure(
                    UANFailureReason.UNSUPPORTED_ADAPTER,
                    UANFailureReason.UNSUPPORTED_ADAPTER.getDescription(adNetworkDesc),
                    adFormat.id,
                    fromMediation.id
                )
                AdSdk.NONE
            }
        }

        // Final gate for both paths. For example, a true bidding flag with mediation ADMOB and
        // format BANNER returns ADMOB only if AdSdkManager2 supports that pair.
        detectedAdSdk?.takeIf {
            it != AdSdk.NONE && AdSdkManager2.getDefaultInstance().isAdapterSupported(it, adFormat)
        } ?: run {
            return null
        }
        return detectedAdSdk
    }

    /**
     * Returns the first SDK whose adNetworkAdapterDescriptions entry for adFormat contains the
     * description; no config or no match gives null. For example, with mediation GAM, a matching
     * ADMOB entry returns GAM, while a matching FACEBOOK entry returns FACEBOOK.
     */
    private fun findFallbackSdk(
        fromMediationSdk: AdSdk,
        adNetworkAdapterDesc: String,
        adFormat: AdFormat
    ): AdSdk? {

        return AdSdkManager.instance.publisherConfig?.adNetworkAdapterDescriptions()
            ?.filterValues { it.containsKey(adFormat) }
            ?.filterValues {
                it[adFormat]?.contains(adNetworkAdapterDesc) == true
            }
            ?.entries?.firstOrNull()?.let {
                // keep the mediation's own sdk when both belong to the AdMob family
                if (isAdMobFamily(fromMediationSdk) && isAdMobFamily(it.key)) {
                    fromMediationSdk
                } else {
                    it.key
                }
            }
    }

    private fun isAdMobFamily(adSdk: AdSdk) = adSdk == AdSdk.ADMOB || adSdk == AdSdk.GAM

    /**
     * True when the configured entry for adSdk carries an entry for this format.
     */
    private fun hasFormatConfig(adSdk: AdSdk, adFormat: AdFormat) =
        AdSdkManager.instance.publisherConfig?.adNetworkAdapterDescriptions()
            ?.filterKeys { it == adSdk }?.values?.takeIf { it.isNotEmpty() }
            ?.firstOrNull { it.containsKey(adFormat) } != null

}
