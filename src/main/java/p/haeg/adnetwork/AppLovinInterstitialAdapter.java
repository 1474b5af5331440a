/*
 * Controls an AppLovin interstitial whose ad data is JSON, wiring the ad object, its display
 * activity and the event pipeline. The constructor builds a feature controller with an audio-track
 * player, loads the AppLovin interstitial config and starts verification; the config must be
 * loaded before notifyAdDisplayed, sendAdEvent and onDestroyHook read it. setAdObject keeps the ad
 * in a weak reference and starts a display tracker on it, while destroy releases the tracker and
 * clears the reference. When the ad activity is shown, notifyAdDisplayed sends webview events for
 * the activity and the ad object and publishes the player view if one is found.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class AppLovinInterstitialAdapter extends BaseAdController2 {

    /**
     * Replaced on each setAdObject; stays at its previous value if creating a new one throws.
     */
    public AdDisplayTracker viewTracker;
    public final InterstitialAdapterHelper playerMonitor;
    public WeakReference<Object> adObjectRef;
    public InterstitialAdapterConfig adConfig;

    public AppLovinInterstitialAdapter(AdNetworkParams adData) {
        super(adData, buildAdData(adData), false);
        // The helper is keyed by the mediator's SDK rather than by AppLovin.
        this.playerMonitor = new InterstitialAdapterHelper(adData.getMediatorExtraData().getSdk());
        // Loaded before processVerification, so code reached from verification can already read
        // adConfig.
        loadAdConfig();
        processVerification(adData.getAd(), adData.getMediatorExtraData(), null);
    }

    public static FeatureFlowController buildAdData(AdNetworkParams adData) {
        return new FeatureFlowController(new FeaturesParams(adData.getEventBus(), adData.getScope(), AdSdk.APPLOVIN, MaxAdHelper.INSTANCE.getFullscreenActivities(), AdFormat.INTERSTITIAL, adData.getMediatorExtraData().getSdk(), adData.getMediatorExtraData().getPlacementId(), buildPlayerData(adData), null));
    }

    public static AdEventHandler buildPlayerData(AdNetworkParams adData) {
        return new AudioTrackPlayer(new PlayerParams(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL, AdDataType.JSON, adData.getScope(), AdObjectType.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK, Dispatchers.getDefault(), Dispatchers.getMain(), AdObjectType.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK.toString(), PlayerConfigOwner.AD, null));
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);

        notifyAdDisplayed(activity);
    }

    @Override
    public JSONObject extractJson(Object data) {
        // The data argument is ignored; JSON comes from the ad source's wrapper, and null is
        // returned when there is no wrapper or no data.
        AdViewWrapper2 adWrapper = adSource.getAdViewWrapper();
        if (adWrapper == null) return null;
        Object adData = adWrapper.getData();
        return (adData != null) ? (JSONObject) adData : null;
    }

    @Override
    public void onDestroyHook() {
        // Hands the adapter config and mediator extra data to the player helper when this
        // controller is destroyed.
        this.playerMonitor.handleAdapter(adConfig.getAdapConfig(), getAdNetworkParams().getMediatorExtraData());
    }

    public final void releaseViewTracker() {
        if (viewTracker != null) {
            viewTracker.release();
            viewTracker = null;
        }
    }

    @Override
    public Object extractAdObject(Object originalAd) {
        // Returns no extracted ad object; extractAd returns the original ad instead.
        return null;
    }

    public final void loadAdConfig() {
        adConfig = (InterstitialAdapterConfig) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    public final void notifyAdDisplayed(Activity activity) {
        if (activity != null) {

            // The activity itself is the first target of the display event.
            sendAdEvent(activity, "onAdDisplayed");

            // Looks for a view in the activity whose package matches one of the JSON player
            // config's prefixes; nothing is published when none matches.
            View adPlayerView = ViewFinder.findViewByPackagePrefix(activity, adConfig.getPlayerConfig(AdDataType.JSON).getPlayerViewPackageKeys().toArray(new String[0]));
            if (adPlayerView != null) {
                getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, adPlayerView);
            }

            // The ad object also gets the display event if its weak reference has not been
            // cleared.
            if (adObjectRef != null) {
                Object ad = adObjectRef.get();
                if (ad != null) {
                    sendAdEvent(ad, "onAdDisplayed");
                }
            }
        }
    }

    @Override
    public void initAdAdapter(Object originalAd, AdInstanceInfo adInfo) {
        AdViewWrapper2 adViewWrapper = getAdNetworkParams().getAd();
        // Without an ad wrapper in the params no ad source is created, and later reads of adSource
        // would find it unset.
        if (adViewWrapper == null) return;
        this.adSource = new AppLovinAdWrapper(originalAd, getDisplayActivityClassNames(), adInfo, AdType2.INTERSTITIAL_AD_JSON, (AdResponseHolder) adViewWrapper, getEventDispatcher());
    }

    @Override
    public Object extractAd(Object originalAd, String adInfo) {
        // Reports the load to the webview extractor, then passes the ad through unchanged.
        sendAdEvent(originalAd, "onAdLoadedExcludeData");
        return originalAd;
    }

    public final void sendAdEvent(Object adObj, String action) {
        // Each call starts a new extraction run with the current ad params, or null params when
        // there is no ad handler.
        getEventTracker().start(new WebViewExtractorParams(getAdNetworkParams().getScope(), AdObjectType.APPLOVIN_INTERSTITIAL_JSON_WEBVIEW, adObj, adConfig.getWebViewDetails().getMd(), adTracker, AppLovinInterstitialAdapter.class, action, adHandler != null ? adHandler.getAdParams() : null, null));
    }

    @Override
    public void setAdObject(Object adObject) {
        this.adObjectRef = new WeakReference<>(adObject);
        // Tracking starts before the base class stores the ad object.
        startViewTracking(this.adObjectRef);
        super.setAdObject(adObject);
    }

    @Override
    public void destroy() {
        super.destroy();
        releaseViewTracker();

        if (this.adObjectRef != null) {
            // The reference is cleared and dropped after super.destroy and after the tracker has
            // been released.
            this.adObjectRef.clear();
            this.adObjectRef = null;
        }
    }

    public final void startViewTracking(WeakReference<Object> adObjectRef) {
        try {
            // A missing ad source or any other failure while building the tracker is logged and
            // ignored.
            viewTracker = new AdDisplayTracker(getEventDispatcher(), adObjectRef, AdFormat.INTERSTITIAL, AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT, (BaseAdInfo) adSource.getAdViewWrapper());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

}
