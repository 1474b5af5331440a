/*
 * Builds the controller for an interstitial ad. The raw ad is wrapped in an AdResponseHolder built
 * from the adapter config and the placement for the mediator. The holder is then stored in the
 * params as both the ad ref and the ad, and one of three adapter classes is picked from the kind
 * of creative.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinInterstitialFactory implements AdFactory2 {

    @Override
    public AdController create(AdNetworkParams adNetworkParams) {
        InterstitialAdapterConfig adapterObject;
        // The registry entry is cast to InterstitialAdapterConfig.
        adapterObject = (InterstitialAdapterConfig) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
        String placementIdKey = getPlacementKey(adNetworkParams.getMediatorExtraData().getSdk());
        AdResponseHolder response = new AdResponseHolder(adapterObject, adNetworkParams.getMediatorExtraData().getSdk(), AdFormat.INTERSTITIAL, new ApplovinFullScreenRefIds(AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT, AdObjectType.V, AdObjectType.APPLOVIN_INTERSTITIAL_CID, AdObjectType.APPLOVIN_INTERSTITIAL_TAG), adNetworkParams.getMediatorExtraData().resolvePlacement(placementIdKey));
        // The raw ad ref is read from the params before the next line replaces it, so this order
        // must stay.
        response.setAdView(new WeakReference<Object>(adNetworkParams.getAdRef()));
        adNetworkParams.setAdRef(response);
        adNetworkParams.setAd(response);

        // The adapter depends on the kind of creative found in the response
        AdController adController;
        // XML takes priority over video; any other creative gets the third adapter.
        if (response.hasXml()) {
            adController = new AppLovinInterstitialAdapter2(adNetworkParams);
        } else if (response.isVideo()) {
            adController = new AppLovinInterstitialAdapter(adNetworkParams);
        } else {
            adController = new AppLovinInterstitialAdapter3(adNetworkParams);
        }
        return adController;
    }

    public final String getPlacementKey(AdSdk mediator) {
        // GAM and ADMOB read "zone_id"; every other mediator reads "placement_id".
        switch (mediator) {
            case GAM:
            case ADMOB:
                return "zone_id";
        }
        return "placement_id";
    }
}
