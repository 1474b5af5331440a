/*
 * Builds the controller for an AppLovin rewarded ad. It fetches the AppLovin rewarded config from
 * the default manager and wraps the ad in an AdResponseHolder whose placement is resolved under a
 * key chosen by the mediator. That holder becomes both the ref and the ad on the params, and a
 * controller is then picked by content type.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Rewarded ad factory class, used to create new ads.
 */
public class RewardedAdFactory2 {

    public AdController createAd(AdNetworkParams adHolder) {
        AdSdkManager2 adSdkManager2 = AdSdkManager2.getDefaultInstance();

        // The cast requires the adapter object to be a RewardedConfigHolder; any other type throws
        // ClassCastException.
        RewardedConfigHolder config = (RewardedConfigHolder) adSdkManager2.getAdapterObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
        AdSdk mediationSdk = adHolder.getMediatorExtraData().getSdk();
        String placementKey = getPlacementKey(mediationSdk);

        AdResponseHolder adResponseHolder = new AdResponseHolder(config, mediationSdk, AdFormat.REWARDED, new ApplovinFullScreenRefIds(AdObjectType.APPLOVIN_REWARDED_OBJECT, AdObjectType.APPLOVIN_REWARDED_AD_POINTER, AdObjectType.APPLOVIN_REWARDED_CID, AdObjectType.APPLOVIN_REWARDED_TAG), adHolder.getMediatorExtraData().resolvePlacement(placementKey));
        // The original ad ref is captured here, before setAdRef replaces it with the holder.
        adResponseHolder.setAdView(new WeakReference<>(adHolder.getAdRef()));
        adHolder.setAdRef(adResponseHolder);
        adHolder.setAd(adResponseHolder);

        // XML (VAST) content is checked before video; content that is both gets
        // RewardedAdController3.
        if (adResponseHolder.hasXml()) {
            return new RewardedAdController3(adHolder);
        }

        if (adResponseHolder.isVideo()) {
            return new RewardedAdController2(adHolder);
        }

        // Reached only when the content is neither XML nor video.
        return new AppLovinRewardedAd(adHolder);
    }

    public final String getPlacementKey(AdSdk mediationSdk) {
        // ADMOB and GAM use "zone_id" and every other mediator uses "placement_id"; for example,
        // IRONSOURCE gives "placement_id". A null SDK throws NullPointerException.
        switch (mediationSdk) {
            case ADMOB:
            case GAM: {
                return "zone_id";
            }
            default: {
                return "placement_id";
            }
        }
    }

}
