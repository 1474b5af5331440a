/*
 * Picks the banner placement type for the mediation named in the params and stores it with
 * setState. It then marks the format as BANNER and hands the params to
 * AdapterFactory2.createAdapter. Four mediations, ADCOLONY, FACEBOOK, FYBER and PANGLE, are first
 * checked by AdapterFactory2.validateAdUnitId, each with its own message naming the listener it
 * needs. A mediation with no case reaches the default and throws SdkException before any state or
 * format is written.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;

public class BannerAdFactory {

    /**
     * Example: APPLOVIN falls through to the MAX case, so the params get MAX_BANNER and then
     * BANNER, and createAdapter builds the adapter. An unlisted value instead throws "Unexpected
     * value: " followed by the mediation.
     */
    public static AdAdapter createBannerAd(MediationParams mediationParams) throws SdkException {

        switch (mediationParams.getMediation()) {
            case ADCOLONY:
                AdapterFactory2.validateAdUnitId(mediationParams, "AdColony Banner Ad Integration must have 'AdColonyAdViewListener' listener");
                mediationParams.setState(AdPlacementType.ADCOLONY_BANNER);
                break;
            case ADMOB:
                mediationParams.setState(AdPlacementType.ADMOB_BANNER);
                break;
            case ADMOST:
                mediationParams.setState(AdPlacementType.ADMOST_BANNER);
                break;
            case APPODEAL:
                mediationParams.setState(AdPlacementType.APPDEAL_BANNER);
                break;
            case CUSTOM:
                mediationParams.setState(AdPlacementType.CUSTOM_BANNER);
                break;
            case GRAVITE:
                mediationParams.setState(AdPlacementType.GRAVITE_BANNER);
                break;
            case FACEBOOK:
                AdapterFactory2.validateAdUnitId(mediationParams, "Facebook Banner Ad Integration must have 'AdListener' listener");
                mediationParams.setState(AdPlacementType.FACEBOOK_BANNER);
                break;
            case FYBER:
                AdapterFactory2.validateAdUnitId(mediationParams, "Fyber Banner Ad Integration must have 'BannerListener' listener");
                // FYBER also needs the ad object to be a FyberBannerWrapper container; any other
                // object throws before setState is called.
                if (mediationParams.getAdObject() instanceof FyberBannerWrapper) {
                    mediationParams.setState(AdPlacementType.FYBER_BANNER);
                } else {
                    throw new SdkException("Fyber Banner Ad Integration must have 'FyberBannerWrapper' container View");
                }
                break;
            case GAM:
                mediationParams.setState(AdPlacementType.GAM_BANNER);
                break;
            case IRONSOURCE:
                mediationParams.setState(AdPlacementType.IRONSOURCE_BANNER);
                break;
            case INMOBI:
                mediationParams.setState(AdPlacementType.INMOBI_BANNER);
                break;
            // MAX and APPLOVIN share one placement type.
            case MAX:
            case APPLOVIN:
                mediationParams.setState(AdPlacementType.MAX_BANNER);
                break;
            case MINTEGRAL:
                mediationParams.setState(AdPlacementType.MINTEGRAL_BANNER);
                break;
            case UNITY:
                mediationParams.setState(AdPlacementType.UNITY_BANNER);
                break;
            case VUNGLE:
                mediationParams.setState(AdPlacementType.VUNGLE_BANNER);
                break;
            case PREBID:
                mediationParams.setState(AdPlacementType.PREBID_BANNER);
                break;
            case PANGLE:
                AdapterFactory2.validateAdUnitId(mediationParams, "Pangle Banner Ad Integration must have [PAGBannerAdLoadListener]");
                mediationParams.setState(AdPlacementType.PANGLE_BANNER);
                break;
            case MYTARGET:
                mediationParams.setState(AdPlacementType.MYTARGET_BANNER);
                break;
            case YANDEX:
                mediationParams.setState(AdPlacementType.YANDEX_BANNER);
                break;
            case XIAOMI:
                mediationParams.setState(AdPlacementType.XIAOMI_BANNER);
                break;
            case OPEN_WRAP_DFP:
                mediationParams.setState(AdPlacementType.OPEN_WRAP_DFP_BANNER);
                break;
            default:
                throw new SdkException("Unexpected value: " + mediationParams.getMediation());
        }
        // Reached only after a case completed without throwing, so a failed check leaves the
        // format untouched.
        mediationParams.setAdFormat(AdFormat.BANNER);
        return AdapterFactory2.createAdapter(mediationParams);
    }
}
