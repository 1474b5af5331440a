/*
 * Ties an AdColony interstitial into the monitoring pipeline. The constructor builds the feature
 * controller, loads the AdColony interstitial config, and then attaches the ad. attachAd creates
 * the ad handler, which load later calls. setAdObject finds the AdColonyInterstitial inside the ad
 * object by reflection, then polls for its WebView and hands the result to adState. onAdLoaded
 * also tells the events bridge, when one is present, that the ad is validated on display.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import com.adcolony.sdk.AdColonyInterstitial;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class AdColonyInterstitialWrapper2 extends AdBase {
    public InterstitialJsonData adConfig;

    public AdColonyInterstitialWrapper2(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, buildAdObject(adNetworkParams), false);
        // The config has to be loaded before attachAdWithInfo and setAdObject, because both read
        // adConfig.
        loadConfig();
        attachAdWithInfo(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    /**
     * Static because it is called inside the super(...) argument, where Java allows no instance
     * method calls. It names AdColony's interstitial activity as the display activity and passes
     * an EmptyDataListener as the data listener.
     */
    public static FeatureFlowController buildAdObject(
            AdNetworkParams adNetworkParams) {
        return new FeatureFlowController(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.ADCOLONY,
                java.util.Collections.singletonList("com.adcolony.sdk.AdColonyInterstitialActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getSdk(),
                adNetworkParams.getMediatorExtraData().getPlacementId(),
                new EmptyDataListener(),
                null));
    }

    @Override
    public void onAdLoaded(Object adData) {
        super.onAdLoaded(adData);
        // With no events bridge, the load is still handled by the super class but no analysis
        // notice is sent.
        if(getAdNetworkParams().getEventsBridge() != null) {
            getAdNetworkParams().getEventsBridge().notifyAdAnalyzed(getAdNetworkParams().getMediatorExtraData().getAdRef(), AdFormat.INTERSTITIAL, AdSdk.ADCOLONY, getAdNetworkParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getPublisherEventsBridge());
        }
    }

    @Override
    public void attachAd(Object adData, AdInstanceInfo createMode) {
        // Replaces any earlier handler. The creative id loader is built from adConfig, so
        // loadConfig must already have run.
        adHandler = new AdColonyInterstitialAd(adData, getDisplayActivityClassNames(), createMode, new CreativeIdLoader(format, adConfig, AdObjectType.ADCOLONY_INTERSTITIAL_CID), getEventDispatcher());
    }

    @Override
    public void setAdObject(Object adObject) {
        super.setAdObject(adObject);
        // The object config's md value is passed unchanged to the reflection search for the
        // AdColonyInterstitial.
        Integer md = adConfig.getObjConfig().getMd();
        Object adView = ReflectionSearch.findInstanceOrNull(AdColonyInterstitial.class, adObject, md);
        // If no AdColonyInterstitial is found, no WebView polling starts and adState never gets a
        // WebView from this call.
        if(adView == null) {return;}
        // Captured before polling so that a failed extraction can be logged with a time value
        // taken from this start point.
        long startTimestamp = System.currentTimeMillis();
        // Initial delay, timeout and delay multiplier come from the remote poller config. They
        // control how long the WebView search keeps retrying.
        RefDynamicPollerConfigAdNetworksDetails params = adConfig.getDynamicPollerConfig();

        // Polls until the interstitial's WebView can be found, then hands it to the ad state
        AdPoller.create(new PollerConfig(
                        params.getInitialDelayMS(),
                        params.getTimeoutMS(),
                        params.getDelayMultiplier(),
                        getAdNetworkParams().getScope(),
                        "o0",
                        "Adcolony Webview"),
                () -> (WebView) ReflectionSearch.findInstanceCached(AdObjectType.ADCOLONY_REWARDED_WEBVIEW, WebView.class, adView, adConfig.getWebViewConfig().getMd()),
                webView -> {
                    // setWebView is called even when polling ends with no WebView, so adState is
                    // explicitly given null in that case. The failure is then logged with the
                    // WebView md and, when adController exists, its ad params.
                    adState.setWebView((WebView)webView);
                    if((WebView) webView == null) {
                        getEventTracker().logExtractionFailure(adView, adConfig.getWebViewConfig().getMd(), AdColonyInterstitialWrapper2.class, "onAdDisplayed",
                                startTimestamp - System.currentTimeMillis(), adController != null ? adController.getAdParams() : null);
                    }
                    // The callback is a Kotlin function returning Unit, so Java has to return
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                });

    }

    @Override
    public void load() {
        // adHandler is only set in attachAd, so load must not run before an ad has been attached.
        adHandler.load();
    }

    public final void loadConfig() {
        // The cast assumes the adapter object registered for AdColony interstitials is an
        // InterstitialJsonData; any other type throws ClassCastException.
        adConfig = (InterstitialJsonData) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL);
    }
}
