/*
 * Picks the ad adapter for a mediation request from the request's state enum, which combines an ad
 * network with an ad format. Most states map straight to one adapter class built from the same
 * MediationParams. A few also consult the registry's new-SDK flag or the runtime class of the
 * request's ad object. A missing state is the only case reported by exception. An unmatched state,
 * an unmatched ad object or any throwable during construction all yield null, so callers must
 * treat null as meaning no adapter.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBInterstitialHandler;

/**
 * Holds no state: both members are static, and each call works only from the MediationParams
 * passed in and the shared AdapterRegistry instance.
 */
public class AdapterFactory2 {

    /**
     * Builds a new adapter on every call and never caches one. Each matching case returns at once,
     * while every break leads to the final null return.
     */
    public static AdAdapter createAdapter(MediationParams mediationParams) throws SdkException {
        // This check sits before the try block for a reason. A switch on a null enum throws a
        // NullPointerException, which the catch below would swallow and turn into null, so only
        // this check lets callers see an SdkException for a missing state.
        if (mediationParams.getState() == null) {
            throw new SdkException("Couldn't find correct Ad Format Per SDK Network");
        }
        // Catching Throwable rather than Exception also absorbs errors, such as a class of an
        // optional network library that cannot be found or a failing adapter constructor. These
        // are only logged, and the method falls through to return null.
        try {
            switch (mediationParams.getState()) {

                // For this network the same state maps to two adapter classes, chosen by the
                // registry's new-SDK flag, which is read afresh on every call.
                case YANDEX_BANNER:
                    if (AdapterRegistry.instance.isNewSdk()) {
                        return new AdMobNativeAdapter2(mediationParams);
                    } else {
                        return new YandexBannerAdapter2(mediationParams);
                    }
                // Only the new-SDK path has an adapter for this state; with the flag off the case
                // breaks and the method returns null.
                case YANDEX_NATIVE:
                    if (AdapterRegistry.instance.isNewSdk()) {
                        return new BannerAdapter2(mediationParams);
                    }
                    break;
                case YANDEX_INTERSTITIAL:
                    if (AdapterRegistry.instance.isNewSdk()) {
                        return new MediationFullscreenAdapter(mediationParams);
                    } else {
                        return new YandexInterstitialAdapter2(mediationParams);
                    }
                case YANDEX_REWARDED:
                    if (AdapterRegistry.instance.isNewSdk()) {
                        return new MediationAdWrapper(mediationParams);
                    } else {
                        return new YandexRewardedAdapter3(mediationParams);
                    }

                // From here each state maps to exactly one adapter class, whatever the ad object
                // is, until the interstitial cases that inspect the object.
                case PREBID_BANNER:
                    return new PrebidBannerAdapter5(mediationParams);
                case PREBID_INTERSTITIAL:
                    return new PrebidInterstitialAdapter3(mediationParams);
                case PREBID_REWARDED:
                    return new PrebidRewardedAdapter(mediationParams);
                case PREBID_NATIVE:
                    return new PrebidNativeAdapter2(mediationParams);

                case INMOBI_BANNER:
                    return new InMobiBannerWrapper(mediationParams);
                case INMOBI_INTERSTITIAL:
                    return new InMobiInterstitialAdapter2(mediationParams);
                case INMOBI_REWARDED:
                    return new InMobiInterstitialAdapter(mediationParams);
                case INMOBI_NATIVE:
                    return new InMobiNativeWrapper(mediationParams);

                case MYTARGET_INTERSTITIAL:
                    return new MyTargetInterstitialAdapter3(mediationParams);
                case MYTARGET_REWARDED:
                    return new MyTargetRewardedAdapter2(mediationParams);
                case MYTARGET_BANNER:
                    return new MyTargetAdapter2(mediationParams);
                case MYTARGET_NATIVE:
                    return new MyTargetMediationAdapter(mediationParams);

                case XIAOMI_BANNER:
                    return new MediationDataAdapter(mediationParams);
                case XIAOMI_INTERSTITIAL:
                    return new XiaomiInterstitialAdapter(mediationParams);
                case XIAOMI_REWARDED:
                    return new XiaomiRewardedAdapter(mediationParams);
                case XIAOMI_NATIVE:
                    return new XiaomiNativeAdapter(mediationParams);

                case PANGLE_BANNER:
                    return new PangleBannerAdapter2(mediationParams);
                case PANGLE_INTERSTITIAL:
                    return new PangleInterstitialAdapter3(mediationParams);
                case PANGLE_REWARDED:
                    return new PangleRewardedAdapter3(mediationParams);
                case PANGLE_NATIVE:
                    return new PangleNativeAdapter3(mediationParams);

                case MINTEGRAL_REWARDED:
                    return new MintegralRewardedAd(mediationParams);
                case MINTEGRAL_NATIVEAD:
                    return new MintegralNativeWrapper(mediationParams);
                // Two handler types can arrive under this state, and the runtime class of
                // getAdObject picks the adapter. An object of neither type, including null, breaks
                // to the null return.
                case MINTEGRAL_INTERSTITIAL:
                    if (mediationParams.getAdObject() instanceof MBInterstitialVideoHandler) {
                        return new MintegralInterstitialAdapter(mediationParams);
                    } else if (mediationParams.getAdObject() instanceof MBInterstitialHandler) {
                        return new MintegralInterstitialAd3(mediationParams);
                    }
                    break;
                case MINTEGRAL_BANNER:
                    return new MintegralBannerAdapter2(mediationParams);
                case OPEN_WRAP_DFP_BANNER:
                    return new OpenWrapDfpBannerAdapter(mediationParams);
                case OPEN_WRAP_DFP_REWARDED:
                    return new PubMaticRewardedAdapter(mediationParams);
                case OPEN_WRAP_DFP_INTERSTITIAL:
                    return new PubMaticInterstitialAdapter(mediationParams);

                case FYBER_BANNER:
                    return new FyberBannerAdapter2(mediationParams);
                case FYBER_INTERSTITIAL:
                    return new FyberInterstitialWrapper(mediationParams);
                case FYBER_REWARDED_AD:
                    return new FyberRewardedWrapper(mediationParams);

                case FACEBOOK_BANNER:
                    return new FacebookBannerAdapter2(mediationParams);
                case FACEBOOK_INTERSTITIAL:
                    return new InterstitialAdWrapper(mediationParams);
                case FACEBOOK_REWARDED_AD:
                    return new FacebookRewardedAd3(mediationParams);
                case FACEBOOK_NATIVEAD:
                    return new FacebookNativeAdAdapter(mediationParams);
                case FACEBOOK_NATIVE_BANNER_AD:
                    return new FacebookNativeBannerAd(mediationParams);

                case UNITY_BANNER:
                    return new UnityBannerAd2(mediationParams);

                case LEVELPLAY_INTERSTITIAL:
                    return new LevelPlayInterstitialWrapper(mediationParams);
                case LEVELPLAY_REWARDED:
                    return new RewardedAdWrapper(mediationParams);

                case ADCOLONY_BANNER:
                    return new AdColonyBannerAdapter2(mediationParams);
                case ADCOLONY_INTERSTITIAL:
                    return new AdColonyInterstitialAdapter(mediationParams);

                case GAM_BANNER:
                    return new BannerMediator(mediationParams);
                case GAM_INTERSTITIAL:
                    return new GamInterstitialAdWrapper(mediationParams);
                case GAM_REWARDED_AD:
                    return new RewardedAdController(mediationParams);

                // Both networks' native states share GamNativeWrapper and differ only in the
                // AdObjectType given to the reflection-ids object.
                case GAM_NATIVEAD:
                    return new GamNativeWrapper(mediationParams, new AdmobGamNativeAdReflectionIds(AdObjectType.GAM_NATIVE_JSON));

                case ADMOB_BANNER:
                    return new AdMobBannerAdapter(mediationParams);
                case ADMOB_INTERSTITIAL:
                    // The types are tested in this order, so an object matching the first gets
                    // InterstitialAdController even if it also matches the second. An object of
                    // neither type breaks to the null return.
                    if (mediationParams.getAdObject() instanceof AHAdMobInterstitialAd) {
                        return new InterstitialAdController(mediationParams);
                    } else if (mediationParams.getAdObject() instanceof InterstitialAd) {
                        return new AdmobInterstitialAdapter(mediationParams);
                    }
                    break;
                case ADMOB_REWARDED_AD:
                    return new RewardedAdManager(mediationParams);
                // Uses the same wrapper as the GAM native case, built with the ADMOB_NATIVE_JSON
                // object type instead.
                case ADMOB_NATIVEAD:
                    return new GamNativeWrapper(mediationParams, new AdmobGamNativeAdReflectionIds(AdObjectType.ADMOB_NATIVE_JSON));

                // Custom native ads of both networks share AdMobNativeAd2, again told apart only
                // by the AdObjectType passed to the reflection ids; the GAM variant follows below.
                case ADMOB_NATIVE_CUSTOM_AD:
                    return new AdMobNativeAd2(mediationParams, new AdmobGamNativeAdReflectionIds(AdObjectType.ADMOB_NATIVE_CUSTOM_AD_JSON));
                case APPDEAL_NATIVEAD:
                    return new MediationObjectParams2(mediationParams);

                case GAM_NATIVE_CUSTOM_AD:
                    return new AdMobNativeAd2(mediationParams, new AdmobGamNativeAdReflectionIds(AdObjectType.GAM_NATIVE_CUSTOM_AD_JSON));

                case MAX_BANNER:
                    return new MaxBannerWrapper(mediationParams);
                case MAX_INTERSTITIAL:
                    return new InterstitialAdWrapper2(mediationParams);
                case MAX_NATIVE_AD:
                    return new MaxNativeAdLoader(mediationParams);
                case MAX_REWARDED_AD:
                    return new RewardedAdWrapper2(mediationParams);

                case APPDEAL_BANNER:
                    return new MediationRewardedAdapter(mediationParams);
                case APPDEAL_INTERSTITIAL:
                    return new RewardedAdapter2(mediationParams);
                case APPDEAL_REWARDED:
                    return new AppdealRewardedAdapter(mediationParams);

                case ADMOST_BANNER:
                    return new MediationInterstitialAdapter(mediationParams);
                case ADMOST_INTERSTITIAL:
                    return new InterstitialAdapter4(mediationParams);
                case ADMOST_REWARDED:
                    return new AdMostRewardedAdapter(mediationParams);
                case ADMOST_NATIVE:
                    return new MediationObjectParams(mediationParams);

                // Rewarded-interstitial is a separate state for each network, with its own
                // adapter, apart from the plain rewarded and interstitial states above.
                case GAM_REWARDED_INTERSTITIAL_AD:
                    return new RewardedInterstitialWrapper(mediationParams);
                case ADMOB_REWARDED_INTERSTITIAL_AD:
                    return new RewardedInterstitialMediation(mediationParams);

                case CUSTOM_BANNER:
                    return new BannerMediationAdapter(mediationParams);
                case CUSTOM_INTERSTITIAL:
                    return new MediationParamsAdapter(mediationParams);
                case CUSTOM_REWARDED:
                    return new GenericMediationAdapter(mediationParams);
                case CUSTOM_NATIVE:
                    return new MediationInlineAdapter(mediationParams);

                case GRAVITE_BANNER:
                    return new MediationParamsWrapper(mediationParams);
                case GRAVITE_INTERSTITIAL:
                    return new MediationAdData(mediationParams);
                case GRAVITE_REWARDED:
                    return new GraviteRewardedAdapter(mediationParams);
                case GRAVITE_NATIVE:
                    return new RewardedMediationAdapter(mediationParams);
                case VIBER_EXCHANGE_NATIVE:
                    return new AdQualityAdapter(mediationParams);
                // Any state without a case above reaches this break and so returns null.
                default:
                    break;
            }

        } catch (Throwable t) {
            // Logs and drops the throwable without rethrowing, so the caller cannot tell a
            // construction failure from an unsupported state.
            MibeFenLog.ignore(t);
        }

        // This null is the shared result for unsupported states, unmatched ad objects and caught
        // throwables.
        return null;
    }

    /**
     * Throws an SdkException carrying the given message when the request has no ad listener, and
     * otherwise returns without effect.
     */
    public static void validateAdUnitId(MediationParams mediationParams, String message) throws SdkException {
        if (mediationParams.getAdListener() == null) {
            throw new SdkException(message);
        }
    }
}
