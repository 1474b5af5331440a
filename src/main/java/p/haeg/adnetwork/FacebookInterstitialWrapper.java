/*
 * Ties a Facebook Audience Network interstitial into the monitoring pipeline. The constructor
 * builds a feature controller with the Audience Network activity as the display activity and an
 * audio-track player for JSON ad data, loads the interstitial config, and then starts
 * verification. When the ad activity is shown, WebView extraction starts on that activity.
 * setAdObject publishes a player-data-ready event on the main looper after the super class stores
 * the object. The JSON data comes from the ad source's view wrapper.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.os.Looper;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class FacebookInterstitialWrapper extends BaseAdController2 {

    public InterstitialConfig5 config;

    public FacebookInterstitialWrapper(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new FeatureFlowController(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.FACEBOOK,
                NetworkUtilsKt.wrapInList("com.facebook.ads.AudienceNetworkActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getSdk(),
                adNetworkParams.getMediatorExtraData().getPlacementId(),
                new AudioTrackPlayer(
                        new PlayerParams(
                                AdSdk.FACEBOOK,
                                AdFormat.INTERSTITIAL,
                                AdDataType.JSON,
                                adNetworkParams.getScope(),
                                AdObjectType.UNCACHEABLE,
                                Dispatchers.getDefault(),
                                Dispatchers.getMain(),
                                "ob_AudioTrack",
                                PlayerConfigOwner.AD,
                                null)),
                null)), false);
        // Loads the config before any display callback, because onAdActivityDisplayed reads its
        // WebView details.
        initConfig();
        processVerification(adNetworkParams.getAd(), adNetworkParams.getMediatorExtraData(), null);
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // A null activity skips WebView extraction; the super call still runs.
        if (activity != null) {
            getEventTracker().start(new WebViewExtractorParams(
                    getAdNetworkParams().getScope(),
                    AdObjectType.FACEBOOK_INTERSTITIAL_WEBVIEW,
                    activity,
                    config.getWebViewDetails().getMd(),
                    adTracker,
                    FacebookInterstitialWrapper.class,
                    "onAdDisplayed",
                    adHandler != null ? adHandler.getAdParams() : null,
                    null));
        }
    }

    @Override
    public JSONObject extractJson(Object o) {
        Object data = adSource.getAdViewWrapper().getData();
        // The stored data is cast to JSONObject, so any other non-null type throws
        // ClassCastException.
        return (data != null) ? (JSONObject) data : null;
    }

    @Override
    public Object extractAdObject(Object adObject) {
        // Ignores the argument and always returns the ad object from the mediator extra data.
        return getAdNetworkParams().getMediatorExtraData().getAdObject();
    }

    @Override
    public Object extractAd(Object callbackScope, String callbackName) {
        // The callback scope itself is treated as the ad.
        return callbackScope;
    }

    public final void initConfig() {
        // The cast assumes the adapter object registered for Facebook interstitials is an
        // InterstitialConfig5.
        config = (InterstitialConfig5) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);
    }

    @Override
    public void initAdAdapter(Object adObject, AdInstanceInfo createMode) {
        // Replaces any earlier ad source, which extractJson later reads.
        adSource = new FacebookInterstitialAd(adObject, getDisplayActivityClassNames(), createMode, getEventDispatcher());
    }

    @Override
    public void setAdObject(Object adObject) {
        super.setAdObject(adObject);
        // Published after super.setAdObject so listeners see the stored ad object.
        getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, Looper.getMainLooper());
    }

}
