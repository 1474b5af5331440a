/*
 * Builds the controller for a Fyber interstitial ad. It fetches the Fyber interstitial adapter
 * config and wraps the ad reference in an AdSession keyed by the mediator's placement. It stores
 * the session on the params, then picks the controller class by whether the session is ready. The
 * session is set before either constructor is called, so both receive params that already carry
 * it.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberInterstitialFactory implements AdFactory2 {

    @Override
    public AdController create(AdNetworkParams adNetworkParams) {
        // The cast expects the registry to return an AdNetworkConfig7 for Fyber interstitial; any
        // other type throws ClassCastException.
        AdNetworkConfig7 adConfig = (AdNetworkConfig7) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.FYBER, AdFormat.INTERSTITIAL);

        AdSession session = new AdSession(
                adConfig,
                adNetworkParams.getMediatorExtraData().getSdk(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().resolvePlacement(placementKeyFor(adNetworkParams.getMediatorExtraData().getSdk())),
                new FyberReflectionIds(
                        AdObjectType.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        AdObjectType.FYBER_INTERSTITIAL_CID,
                        AdObjectType.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        AdObjectType.FYBER_INTERSTITIAL_FULL_SCREEN_UNIT_CONTROLLER,
                        AdObjectType.FYBER_INTERSTITIAL_INNER_ACTIVE_AD_SPOT,
                        AdObjectType.FYBER_INTERSTITIAL_VAST_TAG,
                        AdObjectType.FYBER_INTERSTITIAL_VAST_ESCAPED_TAG,
                        AdObjectType.FYBER_INTERSTITIAL_HTML_VIEW_TAG,
                        AdObjectType.FYBER_INTERSTITIAL_TNS_RESPONSE
                )
        );

        session.setAdView(new WeakReference<>(adNetworkParams.getAdRef()));

        adNetworkParams.setAd(session);

        // A ready session gets a FyberInterstitialAdapter; any other session gets a
        // FyberInterstitialAd2.
        if (session.isReady()) {
            return new FyberInterstitialAdapter(adNetworkParams);
        } else {
            return new FyberInterstitialAd2(adNetworkParams);
        }
    }

    /**
     * MAX maps to "placement_id" and every other sdk to "spotId"; a null sdk throws
     * NullPointerException in the switch.
     */
    public final String placementKeyFor(AdSdk sdk) {
        String mapKey;
        switch (sdk) {
            case MAX:
                mapKey = "placement_id";
                break;
            default:
                mapKey = "spotId";
        }
        return mapKey;
    }
}
