/*
 * Builds a Fyber interstitial controller whose flow watches the Fyber activity classes. The ad is
 * attached as VAST interstitial data, and attachAd wraps it in FyberInterstitialAd together with
 * the session stored on the params.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Fyber interstitial whose session is not ready (no spot or content read yet): the ad is followed
 * through its activities only, with no player tracking.
 */
public class FyberInterstitialAd2 extends AdBase {

    public FyberInterstitialAd2(AdNetworkParams adNetworkParams) {
        // The trailing null fills a parameter that the Kotlin controllers leave to its default.
        super(adNetworkParams, new FeatureFlowController(new FeaturesParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.FYBER, FyberActivities.INSTANCE.getFyberActivities(), AdFormat.INTERSTITIAL, adNetworkParams.getMediatorExtraData().getSdk(), adNetworkParams.getMediatorExtraData().getPlacementId(), new EmptyDataListener(), null)), false);
        attachAdWithInfo(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), AdType2.INTERSTITIAL_VAST, null);
    }

    @Override
    public void attachAd(Object ad, AdInstanceInfo adInfo) {
        // The params' ad is cast to AdSession without a check, so params carrying another reader
        // type throw here.
        adHandler = new FyberInterstitialAd(ad, getDisplayActivityClassNames(), adInfo, (AdSession) getAdNetworkParams().getAd(), getEventDispatcher());
    }
}
