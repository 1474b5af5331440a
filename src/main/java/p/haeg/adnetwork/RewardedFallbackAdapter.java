/*
 * Builds the feature flow for AdSdk.FYBER rewarded ads with the Fyber activity names and no player
 * helper. The ad is then attached as REWARDED_AD_MRAID with no enricher. attachAd casts the
 * params' ad to AdSession, so the params must carry an AdSession or null, or the cast throws.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Fyber rewarded ad whose session is not ready (no spot or content read yet): the ad is followed
 * through its activities only, with no player tracking.
 */
public class RewardedFallbackAdapter extends AdBase {

    public RewardedFallbackAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new FeatureFlowController(new FeaturesParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.FYBER, FyberActivities.INSTANCE.getFyberActivities(), AdFormat.REWARDED, adNetworkParams.getMediatorExtraData().getSdk(), adNetworkParams.getMediatorExtraData().getPlacementId(), new EmptyDataListener(), null)), false);
        attachAdWithInfo(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), AdType2.REWARDED_AD_MRAID, null);
    }

    @Override
    public void attachAd(Object ad, AdInstanceInfo adInfo) {
        adHandler = new RewardedVastAdapter(ad, getDisplayActivityClassNames(), adInfo, (AdSession) getAdNetworkParams().getAd(), getEventDispatcher());
    }
}
