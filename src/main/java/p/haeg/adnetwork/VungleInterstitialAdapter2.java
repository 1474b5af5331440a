/*
 * Connects an interstitial ad for AdSdk.VUNGLE to the shared AdBase flow. The constructor builds a
 * feature controller for one ad activity class name, loads the network's interstitial poller
 * config, and attaches the holder's ad reference through a VungleAdWrapper. When the ad activity
 * shows, a poller with delays from that config looks for a WebView in the activity and hands any
 * it finds to adState; errors while starting the poller are logged. Loading reports the ad as
 * analyzed with AD_VALIDATED_ON_DISPLAY, and the verification status stays WAIT_FOR_DIAGNOSING.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class VungleInterstitialAdapter2 extends AdBase {

    public InterstitialJsonAd pollerConfig;

    public VungleInterstitialAdapter2(AdNetworkParams adHolder) {
        super(adHolder, new FeatureFlowController(
                new FeaturesParams(adHolder.getEventBus(),
                        adHolder.getScope(),
                        AdSdk.VUNGLE,
                        java.util.Collections.singletonList("com.vungle.ads.internal.ui.VungleActivity"),
                        AdFormat.INTERSTITIAL,
                        adHolder.getMediatorExtraData().getSdk(),
                        adHolder.getMediatorExtraData().getPlacementId(),
                        new EmptyDataListener(),
                        null)
        ), false);
        loadPollerConfig();
        // No ad type and no last argument are given here.
        attachAdWithInfo(adHolder.getAdRef(), adHolder.getMediatorExtraData(), null, null);
    }

    @Override
    public void attachAd(Object adObject, AdInstanceInfo data) {
        // The cast requires the holder's ad to be a VungleAdData; another type throws
        // ClassCastException here.
        adHandler = new VungleAdWrapper(
                adObject,
                getDisplayActivityClassNames(),
                data,
                AdFormat.INTERSTITIAL,
                (VungleAdData) getAdNetworkParams().getAd(),
                getEventDispatcher()
        );
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity == null) return;
        try {
            // The catch covers a null pollerConfig or null details, so a missing config only skips
            // polling and the display callback completes.
            startPoller(activity);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }
    
    public final void startPoller(Activity activity) {
        // Initial delay, timeout and delay multiplier all come from this config; the two fixed
        // strings are passed as the poller's key and name.
        RefDynamicPollerConfigAdNetworksDetails details = pollerConfig.getDynamicPollerConfig();
        AdPoller.create(
                new PollerConfig(
                        details.getInitialDelayMS(),
                        details.getTimeoutMS(),
                        details.getDelayMultiplier(),
                        getAdNetworkParams().getScope(),
                        "VungleInterstitialMraidAdNetwork_dmp_pref_key",
                        "VungleInterstitialMraidAdNetwork"
                ),
                () -> WebUtils.findWebView(activity), webView -> {
                    // The supplier searches the activity for a WebView on each attempt; this
                    // callback stores the result in adState and returns Unit for the Kotlin
                    // function type.
                    adState.setWebView(webView);
                    return Unit.INSTANCE;
                });
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // A fixed status that matches the AD_VALIDATED_ON_DISPLAY reason sent from onAdLoaded.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // Without an events bridge nothing is reported; the report carries the mediator's ad
        // reference and placement id, not the adObject argument.
        if (getAdNetworkParams().getEventsBridge() != null) {
            getAdNetworkParams().getEventsBridge().notifyAdAnalyzed(
                    getAdNetworkParams().getMediatorExtraData().getAdRef(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.VUNGLE,
                    getAdNetworkParams().getMediatorExtraData().getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getPublisherEventsBridge());
        }
    }
    
    public final void loadPollerConfig() {
        pollerConfig = (InterstitialJsonAd) AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.VUNGLE,
                AdFormat.INTERSTITIAL
        );
    }
    
    @Override
    public void load() {
        // Fetches the config again, so a later load sees the manager's current object.
        loadPollerConfig();
    }
}
