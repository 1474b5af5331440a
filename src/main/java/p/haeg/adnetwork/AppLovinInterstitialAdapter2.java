/*
 * Monitors an AppLovin interstitial that carries VAST data: it builds a feature controller with an
 * audio-track player config, holds the shared VAST config in vastManager and wraps the ad in
 * AppLovinAdWrapper. When the ad's activity shows, it looks up the player view by package prefixes
 * taken from that config, publishes it, and starts a web-view extraction. Setting the ad object
 * opens an AdDisplayTracker session, which destroy releases. The destroy hook hands the adapter
 * config to vastTracker.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public class AppLovinInterstitialAdapter2 extends AdNetworkAdapter {

    /**
     * Fetched from the default AdSdkManager2; notifyDisplayed and onDestroyHook both dereference
     * it.
     */
    public InterstitialAdapterConfig vastManager;
    /**
     * Built from the mediator SDK of the incoming info, before the config is fetched and the ad is
     * attached.
     */
    public final InterstitialAdapterHelper vastTracker;

    /**
     * Replaced by each setAdObject call and set to null by releaseSession.
     */
    public AdDisplayTracker adSession;

    public AppLovinInterstitialAdapter2(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createRequest(adNetworkParams), false);
        vastTracker = new InterstitialAdapterHelper(adNetworkParams.getMediatorExtraData().getSdk());
        initVastManager();
        // Runs last, once vastTracker and vastManager are in place.
        attachAdWithInfo(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static FeatureFlowController createRequest(AdNetworkParams adNetworkParams) {
        EventBus eventBus = adNetworkParams.getEventBus();
        CoroutineScope coroutineScope = adNetworkParams.getScope();
        AdSdk sdk = AdSdk.APPLOVIN;
        // The full-screen activity list comes from MaxAdHelper rather than a fixed class name.
        List<String> fullScreenActivities = MaxAdHelper.INSTANCE.getFullscreenActivities();
        AdFormat adFormat = AdFormat.INTERSTITIAL;
        AdSdk adInstanceSdk = adNetworkParams.getMediatorExtraData().getSdk();
        String placementId = adNetworkParams.getMediatorExtraData().getPlacementId();
        AdEventHandler playerConfig = createPlayerConfig(adNetworkParams);
        FeaturesParams featuresParams = new FeaturesParams(eventBus, coroutineScope, sdk, fullScreenActivities, adFormat, adInstanceSdk, placementId, playerConfig, null);
        return new FeatureFlowController(featuresParams);
    }

    public static AdEventHandler createPlayerConfig(AdNetworkParams adNetworkParams) {
        PlayerParams playerParams = new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.INTERSTITIAL,
                AdDataType.VAST,
                adNetworkParams.getScope(),
                AdObjectType.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                AdObjectType.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                PlayerConfigOwner.AD,
                null
        );
        // Same player setup as the AdMob adapter, but with VAST data and the object type's name as
        // prefix key.
        return new AudioTrackPlayer(playerParams);
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        notifyDisplayed(activity);
    }

    public final void notifyDisplayed(Activity activity) {
        if (activity == null) return;
        // Matches views whose class package starts with any key listed in the VAST player config.
        View managedVideoPlayer = ViewFinder.findViewByPackagePrefix(
                activity,
                vastManager.getPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys().toArray(new String[0])
        );
        if (managedVideoPlayer != null) {
            getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, managedVideoPlayer);
        }

        // Runs whether or not a player view was found, so a display event is always recorded for a
        // non-null activity.
        getEventTracker().start(new WebViewExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.APPLOVIN_INTERSTITIAL_VAST_WEBVIEW,
                activity,
                vastManager.getWebViewDetails().getMd(),
                sessionController,
                AppLovinInterstitialAdapter2.class,
                "onAdDisplayed",
                webViewAd != null ? webViewAd.getAdParams() : null,
                null
        ));
    }

    @Override
    public void onDestroyHook() {
        // Passes the adapter config and the mediator info to vastTracker; requires vastManager to
        // be set.
        vastTracker.handleAdapter(vastManager.getAdapConfig(), getAdNetworkParams().getMediatorExtraData());
    }

    /**
     * Nulling after release makes repeated calls, such as a second destroy, do nothing.
     */
    public final void releaseSession() {
        if (adSession != null) {
            adSession.release();
            adSession = null;
        }
    }

    public final void initVastManager() {
        this.vastManager = (InterstitialAdapterConfig) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    @Override
    public void attachAd(Object adObject, AdInstanceInfo adInstanceInfo) {
        // requireNonNull throws NullPointerException when the ad reference is missing; unlike
        // createSession, nothing here catches it.
        this.mediatedAd = new AppLovinAdWrapper(adObject, getDisplayActivityClassNames(), adInstanceInfo, AdType2.INTERSTITIAL_VAST, (AdResponseHolder) Objects.requireNonNull(getAdNetworkParams().getAdRef()), getEventDispatcher());
    }

    @Override
    public void setAdObject(Object adObject) {
        // The session is created before the base class stores the object and holds it only weakly.
        createSession(new WeakReference<>(adObject));
        super.setAdObject(adObject);
    }

    public final void createSession(WeakReference<Object> adRef) {
        try {
            // Reads mediatedAd, so attachAd must have run first; otherwise the exception is
            // swallowed and adSession stays unchanged.
            adSession = new AdDisplayTracker(
                    getEventDispatcher(),
                    adRef,
                    AdFormat.INTERSTITIAL,
                    AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT,
                    (BaseAdInfo<Object>) mediatedAd.getAdViewWrapper()
            );
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public void destroy() {
        // The base teardown runs first, then the session is released.
        super.destroy();
        releaseSession();
    }
}
