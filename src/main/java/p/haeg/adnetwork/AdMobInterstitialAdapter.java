/*
 * Monitors an AdMob interstitial: at construction it builds a feature controller whose player
 * config tracks audio, fetches the shared interstitial config into adManager and attaches the ad
 * through AdmobAdWrapper. When the ad's activity shows, it searches that activity by reflection
 * for the video player's surface listener and publishes it as player data, then starts a web-view
 * extraction tagged with the event name. A load also starts an extraction. Both extraction paths
 * read adManager and adHandler, so those must be set before any event arrives.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.TextureView;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.List;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public class AdMobInterstitialAdapter extends AdBase {

    /**
     * Fetched from the default AdSdkManager2 and read by notifyEvent for the web-view settings.
     */
    public AdMobInterstitialConfig adManager;

    public AdMobInterstitialAdapter(AdNetworkParams adNetworkParams) {
        // createRequest is static because it runs as an argument to super, before any instance
        // state exists.
        super(adNetworkParams, createRequest(adNetworkParams), false);
        // Config is fetched before the ad is attached, so events raised afterwards can already
        // read adManager.
        initManager();
        attachAdWithInfo(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    private static FeatureFlowController createRequest(AdNetworkParams adNetworkParams) {
        EventBus eventBus = adNetworkParams.getEventBus();
        CoroutineScope scope = adNetworkParams.getScope();
        AdSdk sdk = AdSdk.ADMOB;
        // A single activity class name serves as the full-screen activity list.
        List<String> fullScreenActivities = NetworkUtilsKt.wrapInList("com.google.android.gms.ads.AdActivity");
        AdFormat format = AdFormat.INTERSTITIAL;
        AdSdk adSdkOf = adNetworkParams.getMediatorExtraData().getSdk();
        String placementId = adNetworkParams.getMediatorExtraData().getPlacementId();
        AdDataType adDataType = AdDataType.UNKNOWN;
        CoroutineScope scope1 = adNetworkParams.getScope();
        // The same object type also provides the prefix key through toString.
        AdObjectType objectType = AdObjectType.ADMOB_INTERSTITIAL_AUDIO_TRACK;
        CoroutineDispatcher cpuDispatcher = Dispatchers.getDefault();
        MainCoroutineDispatcher uiDispatcher = Dispatchers.getMain();
        String adDataTypePrefixIdKey = objectType.toString();
        PlayerConfigOwner owner = PlayerConfigOwner.AD;
        PlayerParams playerParams = new PlayerParams(sdk, format, adDataType, scope1, objectType, cpuDispatcher, uiDispatcher, adDataTypePrefixIdKey, owner, null);
        AdEventHandler playerConfig = new AudioTrackPlayer(playerParams);
        FeaturesParams featuresParams = new FeaturesParams(eventBus, scope, sdk, fullScreenActivities, format, adSdkOf, placementId, playerConfig, null);
        return new FeatureFlowController(featuresParams);
    }

    @Override
    public void attachAd(Object adObject, AdInstanceInfo adInstanceInfo) {
        try {
            adHandler = new AdmobAdWrapper(adObject, getDisplayActivityClassNames(), getEventDispatcher(), format, adInstanceInfo, (BaseAdInfo<Object>) getAdNetworkParams().getAd());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // super still runs for a null activity, but the player search and the display event are
        // skipped.
        if (activity == null) return;
        registerPlayerListener(activity);
        notifyEvent(activity, "onAdDisplayed");
    }

    public final void registerPlayerListener(Activity activity) {
        // The search runs asynchronously; the callback publishes only a non-null result, so a
        // player that is never found produces no event.
        ReflectionSearch.findInstanceAsync(AdObjectType.ADMOB_INTERSTITIAL_EXO_PLAYER, TextureView.SurfaceTextureListener.class,
                activity, Integer.valueOf(3), managedVideoPlayer -> {
                    if (managedVideoPlayer == null) return;
                    getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, managedVideoPlayer);
                });
    }

    @Override
    public void load() {
        // Refreshes the config, then closes the current wrapper's ad; adHandler must already be an
        // AdmobAdWrapper.
        initManager();
        ((AdmobAdWrapper) adHandler).closeAd();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        notifyEvent(adObject, "onAdLoaded");
    }


    public final void initManager() {
        adManager = (AdMobInterstitialConfig) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.ADMOB, AdFormat.INTERSTITIAL);
    }

    public final void notifyEvent(Object adObject, String eventName) {
        getEventTracker().start(new WebViewExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.ADMOB_INTERSTITIAL_WEBVIEW,
                adObject,
                adManager.getWvConfig().getActualMd(adHandler.getMediatorSdk(), AdFormat.INTERSTITIAL),
                adState,
                AdMobInterstitialAdapter.class,
                eventName,
                adController != null ? adController.getAdParams() : null,
                null
        ));
    }
}
