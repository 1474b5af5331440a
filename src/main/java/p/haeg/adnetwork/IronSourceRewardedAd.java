/*
 * Controller for an ironSource rewarded ad. The ironSource activity names are passed to the
 * feature flow. The constructor loads the rewarded adapter config and starts verification of the
 * ad. When an ad activity is displayed, tracking starts with WebView extractor parameters for that
 * activity. When a mediated, inactive ad loads, the events bridge is told it is validated on
 * display.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class IronSourceRewardedAd extends BaseAdController2 {

    public RewardedAdConfig2 rewardedAdapter;

    public IronSourceRewardedAd(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new FeatureFlowController(
                new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.IRONSOURCE,
                        IronSourceActivityList.INSTANCE.getActivityNames(),
                        AdFormat.REWARDED,
                        adNetworkParams.getMediatorExtraData().getSdk(),
                        adNetworkParams.getMediatorExtraData().getPlacementId(),
                        new EmptyDataListener(),
                        null
                )
        ), false);

        loadRewardedAdapter();
        processVerification(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(),null);
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Direct ironSource ads, or params that report ready, skip waiting. For example, mediator
        // MAX with getReady false gives WAIT_FOR_DIAGNOSING, while mediator IRONSOURCE gives
        // DO_NOT_WAIT whatever getReady says.
        return getAdNetworkParams().getMediatorExtraData().getSdk() == AdSdk.IRONSOURCE ||
                getAdNetworkParams().getReady()
                ? VerificationStatus.DO_NOT_WAIT :
                VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // The base class handles every call; tracking starts only when there is an activity.
        if (activity != null) {
            trackDisplay(activity);
        }
    }

    public final void trackDisplay(Activity activity) {
        // The parameters name the ironSource rewarded WebView type, this activity, the md from the
        // adapter's wv details, the class and "onAdDisplayed". Ad params are passed only when a
        // handler exists, and null otherwise.
        getEventTracker()
            .start(
                new WebViewExtractorParams(
                    getAdNetworkParams().getScope(),
                    AdObjectType.IRONSOURCE_REWARDED_WEBVIEW,
                    activity,
                    rewardedAdapter.getWvDetails().getMd(),
                    adTracker,
                    IronSourceRewardedAd.class,
                    "onAdDisplayed",
                    adHandler != null ? adHandler.getAdParams() : null,
                    null
                )
        );
    }

    @Override
    public void initAdAdapter(Object ad, AdInstanceInfo info) {
        try {
            // A failure while building the adapter is logged and ignored, and adSource keeps
            // whatever value it had before.
            adSource = new RewardedAdAdapter(ad, getDisplayActivityClassNames(), info, getEventDispatcher(), (BaseAdInfo) getAdNetworkParams().getAd(), getAdNetworkParams().isActive());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public void setAdObject(Object ad) {

        attachAdObject(ad);
    }

    @Override
    public Object extractAd(Object ad, String version) {
        // The ad is returned as given and version is not used; extractAdObject below always
        // returns null.
        return ad;
    }

    @Override
    public Object extractAdObject(Object ad) {
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // All three conditions must hold: a bridge is present, the mediator is not ironSource, and
        // the params are not active. For example, a MAX-mediated inactive ad is reported with
        // AD_VALIDATED_ON_DISPLAY.
        if (getAdNetworkParams().getEventsBridge() != null && getAdNetworkParams().getMediatorExtraData().getSdk() != AdSdk.IRONSOURCE && !getAdNetworkParams().isActive()) {
            getAdNetworkParams().getEventsBridge().notifyAdAnalyzed(
                    getAdNetworkParams().getMediatorExtraData().getAdRef(),
                    AdFormat.REWARDED,
                    AdSdk.IRONSOURCE,
                    getAdNetworkParams().getMediatorExtraData().getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getPublisherEventsBridge()
            );
        }
    }

    public final void loadRewardedAdapter() {
        // The cast expects the registry to hold a RewardedAdConfig2 for ironSource rewarded; any
        // other type throws ClassCastException.
        rewardedAdapter = (RewardedAdConfig2) AdSdkManager2
                .getDefaultInstance()
                .getAdapterObject(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    @Override
    public JSONObject extractJson(Object ad) {
        // The data of the ad on the params is assumed to be a JSONObject, and any other type
        // throws ClassCastException.
        AdViewWrapper2 adModel = getAdNetworkParams().getAd();
        // A missing ad model or missing data gives null instead of throwing.
        if (adModel == null) {
            return null;
        }
        Object adData = adModel.getData();
        if (adData == null) {
            return null;
        }
        return (JSONObject) adData;
    }


}
