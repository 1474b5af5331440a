/*
 * Picks the rewarded-ad controller for a Chartboost ad from the kind of ad data it carries. In-app
 * bidding ads are wrapped in a bid response parser, and others in Chartboost ad data built from
 * the Chartboost rewarded config; the wrapper is stored on the params before the controller is
 * built, so the controller can read it.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostRewardedFactory implements AdFactory2 {
    @Override
    public AdController create(AdNetworkParams adHolder) {
        // The config is used only when the ad is not from in-app bidding.
        AdDetailsConfig adConfig = (AdDetailsConfig) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);

        BaseAdInfo adData = null;

        if (adHolder.hasInAppBidding()) {
            BidResponseParser bidResponseParser = new BidResponseParser();
            bidResponseParser.setAdView(new WeakReference<>(adHolder.getInAppBidding()));
            adData = bidResponseParser;
        } else {
            ChartboostAdData chartboostAdData = new ChartboostAdData(adConfig);
            chartboostAdData.setAdView(new WeakReference<>(adHolder.getAd()));
            adData = chartboostAdData;
        }

        // Attached before construction, so each controller constructor below sees this wrapper on
        // its params.
        adHolder.setAdRef(adData);

        switch (adData.getAdDataType()) {
            case VAST:
                return new ChartboostRewardedAdapter3(adHolder);
            case JSON:
                return new ChartboostRewardedAd(adHolder);
            // Data types other than VAST and JSON all use the same fallback controller.
            default:
                return new ChartboostRewardedAdapter2(adHolder);
        }
    }
}
