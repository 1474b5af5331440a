/*
 * Turns mediation parameters into a rewarded-ad adapter. The mediation network picks a rewarded
 * placement type, and for most networks a check on the parameters, which is given a
 * network-specific message. The chosen type and the rewarded format are then written back onto the
 * same parameters object. That object goes to AdapterFactory2 to build the adapter. A mediation
 * the switch does not list ends in an SdkException instead.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.adformat.AdFormat;

public class RewardedAdMapper {

    /**
     * Mutates its argument, so the caller's MediationParams carries the placement type and format
     * after a successful call; on the exception path nothing is set.
     */
    public static AdAdapter prepareRewardedAd(MediationParams mediationParams) throws SdkException {
        AdPlacementType type;
        // Each case picks exactly one AdPlacementType, so type is always assigned before use or
        // the default branch throws.
        switch (mediationParams.getMediation()) {
            case GAM: {
                AdapterFactory2.validateAdUnitId(mediationParams,"GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                type = AdPlacementType.GAM_REWARDED_AD;
                break;
            }
            case ADMOB: {
                AdapterFactory2.validateAdUnitId(mediationParams, "AdMob Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                type = AdPlacementType.ADMOB_REWARDED_AD;
                break;
            }
            // MAX and APPLOVIN fall through to one block and share both the AppLovin message and
            // the MAX placement type.
            case MAX:
            case APPLOVIN: {
                AdapterFactory2.validateAdUnitId(mediationParams, "AppLovin Rewarded Ad Integration must have 'MaxRewardedAdListener' listener");
                type = AdPlacementType.MAX_REWARDED_AD;
                break;
            }
            // LEVELPLAY and IRONSOURCE likewise share one block, ending in LEVELPLAY_REWARDED.
            case LEVELPLAY:
            case IRONSOURCE: {
                AdapterFactory2.validateAdUnitId(mediationParams, "LevelPlay Rewarded Ad Integration must have 'LevelPlayRewardedAdListener' listener");
                type = AdPlacementType.LEVELPLAY_REWARDED;
                break;
            }
            case UNITY: {
                AdapterFactory2.validateAdUnitId(mediationParams, "Unity Rewarded Video Ad Integration must have 'UnityRewardedAd' instance");
                type = AdPlacementType.UNITY_REWARDED_AD;
                break;
            }
            // No parameter check runs for Mintegral, and the same holds for Appodeal, Custom,
            // AdMost, Gravite, InMobi, Xiaomi and Prebid below; only the type is chosen.
            case MINTEGRAL: {
                type = AdPlacementType.MINTEGRAL_REWARDED;
                break;
            }
            case APPODEAL: {
                type = AdPlacementType.APPDEAL_REWARDED;
                break;
            }
            case CUSTOM: {
                type = AdPlacementType.CUSTOM_REWARDED;
                break;
            }
            case ADMOST: {
                type = AdPlacementType.ADMOST_REWARDED;
                break;
            }
            case GRAVITE: {
                type = AdPlacementType.GRAVITE_REWARDED;
                break;
            }
            case VUNGLE: {
                AdapterFactory2.validateAdUnitId(mediationParams, "Vungle Rewarded Video Ad Integration must have [com.vungle.ads.BaseAdListener]");
                type = AdPlacementType.VUNGLE_REWARDED_AD;
                break;
            }
            case YANDEX: {
                // The Yandex check runs only on the older SDK; on the newer one
                // the params pass without validation.
                if (!AdapterRegistry.INSTANCE.isNewSdk()) {
                    AdapterFactory2.validateAdUnitId(mediationParams, "Yandex Rewarded Ad Integration must have [RewardedAdLoadListener]");
                }
                type = AdPlacementType.YANDEX_REWARDED;
                break;
            }
            case PANGLE: {
                AdapterFactory2.validateAdUnitId(mediationParams, "Pangle Rewarded Video Ad Integration must have [PAGRewardedAdLoadListener]");
                type = AdPlacementType.PANGLE_REWARDED;
                break;
            }
            case FACEBOOK: {
                AdapterFactory2.validateAdUnitId(mediationParams, "Facebook Rewarded Video Ad Integration must have 'RewardedVideoAd' instance");
                type = AdPlacementType.FACEBOOK_REWARDED_AD;
                break;
            }
            case INMOBI: {
                type = AdPlacementType.INMOBI_REWARDED;
                break;
            }
            case MYTARGET: {
                AdapterFactory2.validateAdUnitId(mediationParams, "MyTarget Rewarded Ad Integration must have [RewardedAdListener]");
                type = AdPlacementType.MYTARGET_REWARDED;
                break;
            }
            case FYBER: {
                AdapterFactory2.validateAdUnitId(mediationParams, "Fyber Rewarded Video Ad Integration must have 'FyberRewardedAd' instance");
                type = AdPlacementType.FYBER_REWARDED_AD;
                break;
            }
            case XIAOMI: {
                type = AdPlacementType.XIAOMI_REWARDED;
                break;
            }
            case OPEN_WRAP_DFP: {
                AdapterFactory2.validateAdUnitId(mediationParams, "OpenWrapDFP Rewarded Ad Integration must have [POBRewardedAd.POBRewardedAdListener]");
                type = AdPlacementType.OPEN_WRAP_DFP_REWARDED;
                break;
            }
            case PREBID: {
                type = AdPlacementType.PREBID_REWARDED;
                break;
            }
            // Any mediation value without a case, for example one added to the enum later, stops
            // here with its name in the message.
            default:
                throw new SdkException("Unexpected value: " + mediationParams.getMediation());
        }
        // State and format are set before createAdapter so the factory receives params that
        // already hold the chosen placement, e.g. ADMOB_REWARDED_AD with REWARDED.
        mediationParams.setState(type);
        mediationParams.setAdFormat(AdFormat.REWARDED);
        return AdapterFactory2.createAdapter(mediationParams);
    }
}
