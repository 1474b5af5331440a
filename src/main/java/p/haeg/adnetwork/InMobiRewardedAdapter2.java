/*
 * Connects a rewarded HTML ad for AdSdk.INMOBI to the shared AdBase flow. The constructor builds a
 * feature controller keyed to one ad activity class name, loads the network's rewarded config into
 * mdConfig, and attaches the holder's ad reference. attachAd wraps the ad in an
 * InMobiRewardedAdapter handler. Both load and display start a WebView extraction through
 * trackEvent, which takes its md value from mdConfig for the handler's mediator SDK, so mdConfig
 * and adHandler must both be set by then.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

public class InMobiRewardedAdapter2 extends AdBase {

    public AdMobConfig2 mdConfig;

    public InMobiRewardedAdapter2(AdNetworkParams adHolder) {
        super(adHolder, new FeatureFlowController(
                new FeaturesParams(adHolder.getEventBus(),
                        adHolder.getScope(),
                        AdSdk.INMOBI,
                        java.util.Collections.singletonList("com.inmobi.ads.rendering.InMobiAdActivity"),
                        AdFormat.REWARDED,
                        adHolder.getMediatorExtraData().getSdk(),
                        adHolder.getMediatorExtraData().getPlacementId(),
                        new EmptyDataListener(),
                        null)
        ), false);
        // Loaded before attachAdWithInfo so mdConfig is in place for tracking; load() fetches it
        // again.
        loadRewardedConfig();
        attachAdWithInfo(adHolder.getAdRef(), adHolder.getMediatorExtraData(), AdType2.REWARDED_AD_HTML, null);
    }

    @Override
    public void attachAd(Object adObject, AdInstanceInfo data) {
        adHandler = new InMobiRewardedAdapter(adObject, getDisplayActivityClassNames(), data, getEventDispatcher(), (BaseAdInfo) getAdNetworkParams().getAd());
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        trackEvent(activity, "onAdDisplayed");
    }

    @Override
    public void load() {
        loadRewardedConfig();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // Here the ad object is the extraction target, while on display the activity is.
        trackEvent(adObject, "onAdLoaded");
    }

    public final void loadRewardedConfig() {
        // The cast expects an AdMobConfig2 for this network and format; mdConfig must be non-null
        // before trackEvent runs.
        mdConfig = (AdMobConfig2) AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.INMOBI,
                AdFormat.REWARDED
        );
    }

    public final void trackEvent(Object adObject, String eventName) {
        // adController's params are passed when adController exists, else null; each event is
        // labeled with this class and eventName.
        getEventTracker().start(
                new WebViewExtractorParams(
                        getAdNetworkParams().getScope(),
                        AdObjectType.INMOBI_REWARDED_WEBVIEW,
                        adObject,
                        mdConfig.getWvConfig().getActualMd(adHandler.getMediatorSdk(), AdFormat.REWARDED),
                        adState,
                        InMobiRewardedAdapter2.class,
                        eventName,
                        adController != null ? adController.getAdParams() : null,
                        null
                )
        );
    }
}
