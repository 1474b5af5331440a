/*
 * Controller for AdSdk.MINTEGRAL rewarded ads. The constructor passes a FeatureFlowController to
 * the superclass; static createMetadata builds it around the player adapter from
 * createRequestParams. It then loads RewardedMaxConfig and runs verification. An Activity starts
 * WebView extraction through showRewardedAd. From onAdActivityDisplayed it runs without a
 * callback. From onAdLoaded it runs with onWebViewLoaded, which passes the found WebView to the
 * superclass load handler. extractJson reads its JSON from adSource's view wrapper.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class MintegralRewardedAd3 extends BaseAdController2 {

    public RewardedMaxConfig rewardConfig;

    /**
     * createMetadata is static because it runs before super and can only use defaultParams.
     * initConfig runs before processVerification, so rewardConfig is already set for any override
     * that verification reaches.
     */
    public MintegralRewardedAd3(AdNetworkParams defaultParams) {
        super(defaultParams, createMetadata(defaultParams), false);
        initConfig();
        processVerification(defaultParams.getAdRef(), defaultParams.getMediatorExtraData(), null);
    }

    /**
     * The player is described as JSON data working on the default and main dispatchers, named
     * after the player object type's toString, and owned by PlayerConfigOwner.AD.
     */
    public static AdEventHandler createRequestParams(AdNetworkParams defaultParams) {
        return new VolumeAwarePlayerAdapter(
                new PlayerParams(
                        AdSdk.MINTEGRAL, AdFormat.REWARDED, AdDataType.JSON, defaultParams.getScope(),
                        AdObjectType.MINTEGRAL_REWARDED_PLAYER, Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdObjectType.MINTEGRAL_REWARDED_PLAYER.toString(),
                        PlayerConfigOwner.AD, null));
    }


    /**
     * For a null activity the superclass still runs, but no event is published and no extraction
     * starts.
     */
    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity == null) {
            return;
        }
        getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity);
        showRewardedAd(activity, null);
    }

    /**
     * Ignores the argument and reads the wrapper's data. Null stays null; data that is not a
     * JSONObject throws ClassCastException. adSource is set by initAdAdapter.
     */
    @Override
    public JSONObject extractJson(Object object) {
        Object data = adSource.getAdViewWrapper().getData();
        return data != null ? (JSONObject) data : null;
    }

    /**
     * Always returns the mediator extra data's ad object; source is ignored.
     */
    @Override
    public Object extractAdObject(Object source) {
        return getAdNetworkParams().getMediatorExtraData().getAdObject();
    }

    /**
     * For an Activity, the superclass load is deferred until extraction finds a WebView.
     * onWebViewLoaded then calls super directly and skips this override.
     */
    @Override
    public void onAdLoaded(Object adObject) {
        if (adObject instanceof Activity) {
            Activity activity = (Activity) adObject;
            showRewardedAd(activity, this::onWebViewLoaded);
        } else {
            super.onAdLoaded(adObject);
        }
    }

    /**
     * A config of any other type makes this cast throw ClassCastException.
     */
    public final void initConfig() {
        rewardConfig = (RewardedMaxConfig) AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.MINTEGRAL, AdFormat.REWARDED);
    }

    public static FeatureFlowController createMetadata(AdNetworkParams defaultParams) {
        return new FeatureFlowController(
                new FeaturesParams(
                        defaultParams.getEventBus(),
                        defaultParams.getScope(),
                        AdSdk.MINTEGRAL,
                        MintegralActivityRegistry.INSTANCE.getActivityClasses(),
                        AdFormat.REWARDED,
                        defaultParams.getMediatorExtraData().getSdk(),
                        defaultParams.getMediatorExtraData().getPlacementId(),
                        createRequestParams(defaultParams),
                        null
                )
        );
    }

    /**
     * Builds adSource with rewardConfig and the event dispatcher; extractJson and the other
     * overrides read it later.
     */
    @Override
    public void initAdAdapter(Object adObject, AdInstanceInfo identifier) {
        adSource = new MintegralRewardedAd2(adObject, getDisplayActivityClassNames(), identifier, rewardConfig, getEventDispatcher());
    }

    public final Unit onWebViewLoaded(WebView webView) {
        super.onAdLoaded(webView);
        return Unit.INSTANCE;
    }

    @Override
    public void setAdObject(Object adObject) {
        attachAdObject(adObject);
    }

    /**
     * The extractor gets the web view settings from rewardConfig and "onAdDisplayed" as a method
     * name on this class. The ad params are null when there is no adHandler. onLoaded may be null,
     * as in onAdActivityDisplayed.
     */
    public final void showRewardedAd(Activity activity, Function1<WebView, Unit> onLoaded) {
        getEventTracker().start(new WebViewExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.MINTEGRAL_REWARDED_JSON_WEBVIEW,
                activity,
                rewardConfig.getWebViewConfig().getMd(),
                adTracker,
                MintegralRewardedAd3.class,
                "onAdDisplayed",
                adHandler != null ? adHandler.getAdParams() : null,
                onLoaded));
    }

    /**
     * Returns source unchanged; sdkSource is not used.
     */
    @Override
    public Object extractAd(Object source, String sdkSource) {
        return source;
    }
}
