/*
 * Adapter for rewarded ads that show in the network's own full-screen activity. The constructor
 * sets up the base class with a feature flow controller for the listed activity, loads the network
 * config and wraps the ad. Once the ad's activity is shown, a poller searches that activity for a
 * WebView and hands it to adState. When the ad loads, the events bridge, if present, is told that
 * the ad will be validated on display.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class RewardedVungleAdapter extends AdBase {
    public AdNetworkConfig4 adConfig;

    public RewardedVungleAdapter(AdNetworkParams adHolder) {
        super(adHolder,
                new FeatureFlowController(new FeaturesParams(
                        adHolder.getEventBus(),
                        adHolder.getScope(),
                        AdSdk.VUNGLE,
                        java.util.Collections.singletonList("com.vungle.ads.internal.ui.VungleActivity"),
                        AdFormat.REWARDED,
                        adHolder.getMediatorExtraData().getSdk(),
                        adHolder.getMediatorExtraData().getPlacementId(),
                        new EmptyDataListener(),
                        null)),
                false);
        // Loaded before the ad is attached, because onAdActivityDisplayed reads adConfig; load()
        // fetches it again.
        loadAdConfig();
        attachAdWithInfo(adHolder.getAdRef(), adHolder.getMediatorExtraData(), null, null);
    }

    @Override
    public void attachAd(Object wrappedObject, AdInstanceInfo retrievedInfo) {
        // Replaces adHandler with a wrapper built from the ad object, the display activity class
        // names, the retrieved info and the event dispatcher.
        adHandler = new VungleAdWrapper(wrappedObject, getDisplayActivityClassNames(), retrievedInfo, AdFormat.REWARDED,
                (BaseAdInfo) getAdNetworkParams().getAd(), getEventDispatcher());
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // Nothing is polled without an activity; the base class has already seen the call.
        if (activity == null) {
            return;
        }
        try {
            // A missing config here throws, and the catch below logs it, so no poller starts.
            RefDynamicPollerConfigAdNetworksDetails dynPollerConfig = adConfig.getDynamicPollerConfig();

            PollerConfig pollerConfig = new PollerConfig(
                    dynPollerConfig.getInitialDelayMS(),
                    dynPollerConfig.getTimeoutMS(),
                    dynPollerConfig.getDelayMultiplier(),
                    getAdNetworkParams().getScope(),
                    "VungleRewardedMraidAdNetwork_dmp_pref_key",
                    "VungleRewardedMraidAdNetwork");

            // Polling timing comes from the config's dynamic poller settings; the two strings are
            // the preference key and the name given to this poller.
            AdPoller.create(
                    pollerConfig,
                    () -> WebUtils.findWebView(activity),
                    view -> {
                        adState.setWebView(view);
                        return Unit.INSTANCE;
                    }
            );
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public void load() {
        loadAdConfig();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Verification is not decided at load time and is left to diagnosis later.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(Object s) {
        super.onAdLoaded(s);

        // The bridge is optional; without it the load is only handled by the base class.
        if (getAdNetworkParams().getEventsBridge() != null) {
            getAdNetworkParams().getEventsBridge().notifyAdAnalyzed(
                    getAdNetworkParams().getMediatorExtraData().getAdRef(),
                    AdFormat.REWARDED,
                    AdSdk.VUNGLE,
                    getAdNetworkParams().getMediatorExtraData().getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getPublisherEventsBridge()
            );
        }
    }

    public final void loadAdConfig() {
        // Casts the stored adapter object to AdNetworkConfig4, so a differently typed object for
        // this network and format fails here.
        adConfig = (AdNetworkConfig4) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.VUNGLE, AdFormat.REWARDED);
    }
}
