/*
 * Picks a native placement type from the mediation network and, for some networks, the runtime
 * class of the ad object. The type is stored together with the NATIVE format on the params, and
 * AdapterFactory2 is then asked for the adapter. An unsupported mediation throws SdkException
 * before the params are changed.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class NativeAdMapper {

    public static AdAdapter createNativeAd(MediationParams mediationParams) throws SdkException {
        AdPlacementType nativeAdType;
        switch (mediationParams.getMediation()) {
            case FACEBOOK:
                // The banner class is tested first, so a banner object gets the banner type.
                if (mediationParams.getAdObject() instanceof com.facebook.ads.NativeBannerAd) {
                    nativeAdType = AdPlacementType.FACEBOOK_NATIVE_BANNER_AD;
                } else if (mediationParams.getAdObject() instanceof com.facebook.ads.NativeAd) {
                    nativeAdType = AdPlacementType.FACEBOOK_NATIVEAD;
                } else {
                    // An unrecognised object leaves null, which is still stored as the state, and
                    // adapter creation proceeds.
                    nativeAdType = null;
                }
                break;
            case PREBID:
                // Under PREBID, a Google native ad maps to the GAM type and any other object is
                // treated as a Prebid native ad.
                if (mediationParams.getAdObject() instanceof com.google.android.gms.ads.nativead.NativeAd) {
                    nativeAdType = AdPlacementType.GAM_NATIVEAD;
                } else {
                    nativeAdType = AdPlacementType.PREBID_NATIVE;
                }
                break;
            case ADMOB:
                // ADMOB and GAM tell unified native ads apart from custom format ads; any other
                // object gives null.
                if (mediationParams.getAdObject() instanceof com.google.android.gms.ads.nativead.NativeAd) {
                    nativeAdType = AdPlacementType.ADMOB_NATIVEAD;
                } else if (mediationParams.getAdObject() instanceof NativeCustomFormatAd) {
                    nativeAdType = AdPlacementType.ADMOB_NATIVE_CUSTOM_AD;
                } else {
                    nativeAdType = null;
                }
                break;
            case GAM:
                if (mediationParams.getAdObject() instanceof com.google.android.gms.ads.nativead.NativeAd) {
                    nativeAdType = AdPlacementType.GAM_NATIVEAD;
                } else if (mediationParams.getAdObject() instanceof NativeCustomFormatAd) {
                    nativeAdType = AdPlacementType.GAM_NATIVE_CUSTOM_AD;
                } else {
                    nativeAdType = null;
                }
                break;
            case MINTEGRAL:
                // From here on, the type depends on the mediation alone and the ad object's class
                // is not checked.
                nativeAdType = AdPlacementType.MINTEGRAL_NATIVEAD;
                break;
            case APPLOVIN:
            // APPLOVIN and MAX share one type.
            case MAX:
                nativeAdType = AdPlacementType.MAX_NATIVE_AD;
                break;
            case PANGLE:
                nativeAdType = AdPlacementType.PANGLE_NATIVE;
                break;
            case VUNGLE:
                nativeAdType = AdPlacementType.VUNGLE_NATIVE;
                break;
            case INMOBI:
                nativeAdType = AdPlacementType.INMOBI_NATIVE;
                break;
            case MYTARGET:
                nativeAdType = AdPlacementType.MYTARGET_NATIVE;
                break;
            case YANDEX:
                nativeAdType = AdPlacementType.YANDEX_NATIVE;
                break;
            case APPODEAL:
                nativeAdType = AdPlacementType.APPDEAL_NATIVEAD;
                break;
            case ADMOST:
                nativeAdType = AdPlacementType.ADMOST_NATIVE;
                break;
            case CUSTOM:
                nativeAdType = AdPlacementType.CUSTOM_NATIVE;
                break;
            case GRAVITE:
                nativeAdType = AdPlacementType.GRAVITE_NATIVE;
                break;
            case VIBER_EXCHANGE:
                nativeAdType = AdPlacementType.VIBER_EXCHANGE_NATIVE;
                break;
            case XIAOMI:
                nativeAdType = AdPlacementType.XIAOMI_NATIVE;
                break;
            default:
                // The message names the mediation, and the params are left untouched.
                throw new SdkException("Do not support: " + mediationParams.getMediation() + " NativeAd format");
        }
        // State and format are set before the factory reads the params.
        mediationParams.setState(nativeAdType);
        mediationParams.setAdFormat(AdFormat.NATIVE);
        return AdapterFactory2.createAdapter(mediationParams);
    }
}
