/*
 * Maps the mediation network recorded in a MediationParams object to an interstitial
 * AdPlacementType and builds the adapter for it. For most networks it first passes the params to
 * AdapterFactory2.validateAdUnitId with a message naming the listener that network's integration
 * needs. It then records the placement type and the INTERSTITIAL format on the same params object.
 * Finally it hands that object to AdapterFactory2.createAdapter.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class InterstitialAdConfigurer {

    /**
     * The params object is changed in place and then passed on, so createAdapter sees every value
     * set here. A mediation value with no case below ends in SdkException, and in that case the
     * params object is not given a state or format.
     */
    public static AdAdapter createInterstitialAdapter(MediationParams adapterObject) throws SdkException {
        AdPlacementType adType;
        switch (adapterObject.getMediation()) {
            // Only this branch sets an ad object. A new wrapper instance is placed on the params
            // before the adapter is created.
            case ADCOLONY:
                AdapterFactory2.validateAdUnitId(adapterObject, "AcColony Interstitial Ad Integration must have 'AdColonyInterstitialListener' listener");
                adapterObject.setAdObject(new AdColonyInterstitialWrapper());
                adType = AdPlacementType.ADCOLONY_INTERSTITIAL;
                break;
            case ADMOB:
                AdapterFactory2.validateAdUnitId(adapterObject, "AdMob Interstitial Ad Integration must have 'InterstitialAdLoadCallback' listener");
                adType = AdPlacementType.ADMOB_INTERSTITIAL;
                break;
            // ADMOST, APPODEAL, CUSTOM, GRAVITE, INMOBI, MINTEGRAL and XIAOMI skip
            // validateAdUnitId and only choose a placement type.
            case ADMOST:
                adType = AdPlacementType.ADMOST_INTERSTITIAL;
                break;
            case APPODEAL:
                adType = AdPlacementType.APPDEAL_INTERSTITIAL;
                break;
            case CUSTOM:
                adType = AdPlacementType.CUSTOM_INTERSTITIAL;
                break;
            case FACEBOOK:
                AdapterFactory2.validateAdUnitId(adapterObject, "Facebook Interstitial Ad Integration must have 'InterstitialAdExtendedListener' listener");
                adType = AdPlacementType.FACEBOOK_INTERSTITIAL;
                break;
            case FYBER:
                AdapterFactory2.validateAdUnitId(adapterObject, "Fyber Interstitial Ad Integration must have 'InterstitialListener' listener");
                adType = AdPlacementType.FYBER_INTERSTITIAL;
                break;
            case GAM:
                AdapterFactory2.validateAdUnitId(adapterObject, "GAM Interstitial Ad Integration must have 'AdManagerInterstitialAdLoadCallback' listener");
                adType = AdPlacementType.GAM_INTERSTITIAL;
                break;
            case GRAVITE:
                adType = AdPlacementType.GRAVITE_INTERSTITIAL;
                break;
            // Because the cases fall through, LEVELPLAY and IRONSOURCE both yield
            // LEVELPLAY_INTERSTITIAL.
            case LEVELPLAY:
            case IRONSOURCE:
                AdapterFactory2.validateAdUnitId(adapterObject, "IronSource Interstitial Ad Integration must have Interstitial listener");
                adType = AdPlacementType.LEVELPLAY_INTERSTITIAL;
                break;
            case INMOBI:
                adType = AdPlacementType.INMOBI_INTERSTITIAL;
                break;
            // MAX and APPLOVIN share one branch in the same way and both yield MAX_INTERSTITIAL.
            case MAX:
            case APPLOVIN:
                AdapterFactory2.validateAdUnitId(adapterObject, "Applovin Interstitial Ad Integration must have 'MaxAdViewAdListener' listener");
                adType = AdPlacementType.MAX_INTERSTITIAL;
                break;
            case MINTEGRAL:
                adType = AdPlacementType.MINTEGRAL_INTERSTITIAL;
                break;
            case UNITY:
                AdapterFactory2.validateAdUnitId(adapterObject, "Unity Rewarded Video Ad Integration must have 'UnityInterstitialAd' instance");
                adType = AdPlacementType.UNITY_INTERSTITIAL;
                break;
            case VUNGLE:
                AdapterFactory2.validateAdUnitId(adapterObject, "Vungle Interstitial Ad Integration must have [com.vungle.ads.BaseAdListener]");
                adType = AdPlacementType.VUNGLE_INTERSTITIAL;
                break;
            case PREBID:
                AdapterFactory2.validateAdUnitId(adapterObject, "Prebid Interstitial Ad Integration must have 'InterstitialAdUnitListener' listener");
                adType = AdPlacementType.PREBID_INTERSTITIAL;
                break;
            case PANGLE:
                AdapterFactory2.validateAdUnitId(adapterObject, "Pangle Interstitial Ad Integration must have [PAGInterstitialAdLoadListener]");
                adType = AdPlacementType.PANGLE_INTERSTITIAL;
                break;
            case MYTARGET:
                AdapterFactory2.validateAdUnitId(adapterObject, "MyTarget Interstitial Ad Integration must have [InterstitialAdListener]");
                adType = AdPlacementType.MYTARGET_INTERSTITIAL;
                break;
            case YANDEX:
                // The Yandex check runs only on the older SDK.
                if (!AdapterRegistry.instance.isNewSdk()) {
                    AdapterFactory2.validateAdUnitId(adapterObject, "Yandex Interstitial Ad Integration must have [InterstitialAdLoadListener]");
                }
                // The placement type is assigned whether or not the validation above ran.
                adType = AdPlacementType.YANDEX_INTERSTITIAL;
                break;
            case OPEN_WRAP_DFP:
                AdapterFactory2.validateAdUnitId(adapterObject, "OpenWrapDFP Interstitial Ad Integration must have [POBInterstitial.POBInterstitialListener]");
                adType = AdPlacementType.OPEN_WRAP_DFP_INTERSTITIAL;
                break;
            case XIAOMI:
                adType = AdPlacementType.XIAOMI_INTERSTITIAL;
                break;
            // Throwing here means every path that reaches the lines after the switch has assigned
            // adType, which the compiler requires for a local variable.
            default:
                throw new SdkException("Unexpected value: " + adapterObject.getMediation());
        }
        // Both setters sit after the switch so they apply to every supported network. They must
        // come before createAdapter, which receives this same object.
        adapterObject.setState(adType);
        adapterObject.setAdFormat(AdFormat.INTERSTITIAL);
        return AdapterFactory2.createAdapter(adapterObject);
    }
}
