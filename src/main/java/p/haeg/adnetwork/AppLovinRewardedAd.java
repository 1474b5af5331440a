package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

/**
 * Rewarded AppLovin ad that tracks display, the MRAID player and the web view found on screen.
 */
public class AppLovinRewardedAd extends AdBase {

    public final RewardedAdCleaner trackerHelper;
    /**
     * Created with the field, before the constructor body, because attachAdWithInfo in the
     * constructor passes it on.
     */
    public final RedirectUrlResolver coroutineRunner = new RedirectUrlResolver(true, Dispatchers.getDefault());
    public WeakReference<Object> adRef;
    public RewardedConfigHolder adConfig;
    public WeakReference<Object> playerRef;
    public AdDisplayTracker mraidAd;

    public AppLovinRewardedAd(AdNetworkParams adHolder) {
        // createAdContext is static because it runs before this object's fields exist.
        super(adHolder, createAdContext(adHolder), false);
        this.trackerHelper = new RewardedAdCleaner(adHolder.getMediatorExtraData().getSdk());
        // The config must be loaded before attachAdWithInfo, since later steps read adConfig.
        initConfig();
        attachAdWithInfo(adHolder.getAdRef(), adHolder.getMediatorExtraData(), null, coroutineRunner);
    }

    public static FeatureFlowController createAdContext(AdNetworkParams adHolder) {
        return new FeatureFlowController(
                new FeaturesParams(
                        adHolder.getEventBus(),
                        adHolder.getScope(),
                        AdSdk.APPLOVIN,
                        MaxAdHelper.INSTANCE.getFullscreenActivities(),
                        AdFormat.REWARDED,
                        adHolder.getMediatorExtraData().getSdk(),
                        adHolder.getMediatorExtraData().getPlacementId(),
                        createPlayer(adHolder),
                        null)
        );
    }

    public static AdEventHandler createPlayer(AdNetworkParams adHolder) {
        // Newer SDK versions use the audio-track player; older ones fall back to the media-player
        // adapter.
        if (MaxAdHelper.INSTANCE.isSdkVersionSupported(AdSdkManager2.getDefaultInstance().getAdapterVersion(AdSdk.APPLOVIN))) {
            return new AudioTrackPlayer(createPlayerAd(adHolder, AdObjectType.APPLOVIN_REWARDED_MRAID_AUDIO_TRACK));
        } else {
            return new MediaPlayerAdapter(createPlayerAd(adHolder, AdObjectType.APPLOVIN_REWARDED_MRAID_MEDIA_PLAYER));
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        attachPlayerView(activity);
    }

    public final void attachPlayerView(Activity activity) {
        View eventObject;
        notifyDisplayed(activity);
        // Searches the shown activity for a view whose package matches the MRAID player keys, and
        // sends it on only if one is found.
        eventObject = ViewFinder.findViewByPackagePrefix(activity, adConfig.getPlayerConfig(AdDataType.MRAID).getPlayerViewPackageKeys().toArray(new String[0]));
        if (eventObject != null) {
            getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, eventObject);
        }
        if (playerRef != null) {
            Object playerView = playerRef.get();
            if (playerView != null) {
                notifyDisplayed(playerView);
            }
        }
    }

    public final void notifyDisplayed(Object rootView) {
        getEventTracker().start(new WebViewExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.APPLOVIN_REWARDED_WEBVIEW,
                rootView,
                adConfig.getRewardedConfig().getActualMd(adHandler.getMediatorSdk(), AdFormat.REWARDED),
                adState,
                AppLovinRewardedAd.class,
                "onAdDisplayed",
                adController != null ? adController.getAdParams() : null,
                (webView) -> {
                    adState.setWebView(webView);
                    return Unit.INSTANCE;
                }
        ));
    }


    @Override
    public void onAdLoaded(Object adObject) {
        // Stored before super.onAdLoaded so setAdObject and createMraidTracker later see the
        // loaded ad.
        adRef = new WeakReference<>(adObject);
        super.onAdLoaded(adObject);
        adHandler.onAdLoaded(adObject);
        // A direct mediation listener is told the ad is not verified at load; the reason given is
        // that checking happens at display.
        if (getAdNetworkParams().getEventsBridge() != null) {
            getAdNetworkParams().getEventsBridge().notifyAdAnalyzed(getAdNetworkParams().getMediatorExtraData().getAdRef(), AdFormat.REWARDED, AdSdk.APPLOVIN, getAdNetworkParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getPublisherEventsBridge());
        }
    }

    public void updateTracker() {
        trackerHelper.handleRewardedAd(adConfig.getRewardedConfig(), getAdNetworkParams().getMediatorExtraData());
    }

    public final void releaseMraidAd() {
        if (mraidAd != null) {
            mraidAd.release();
            mraidAd = null;
        }
    }

    public final void initConfig() {
        this.adConfig = (RewardedConfigHolder) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    public static PlayerParams createPlayerAd(AdNetworkParams adHolder, AdObjectType adObjectType) {
        return new PlayerParams(AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                AdDataType.MRAID,
                adHolder.getScope(),
                adObjectType,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                adObjectType.toString(),
                PlayerConfigOwner.AD,
                null);
    }

    @Override
    public void load() {
        initConfig();
    }

    @Override
    public void attachAd(Object adObject, AdInstanceInfo adInfo) {
        AdViewWrapper2 state = getAdNetworkParams().getAd();
        // With no adapter state there is nothing to wrap, so adHandler keeps its earlier value.
        if (state == null) {
            return;
        }
        ApplovinAdWrapper adWrapper = new ApplovinAdWrapper(adObject, getDisplayActivityClassNames(), adInfo, null, (AdResponseHolder) state, getEventDispatcher());
        this.coroutineRunner.setResponse(adWrapper.getJsonData());
        this.adHandler = adWrapper;
    }

    @Override
    public void setAdObject(Object adView) {
        this.playerRef = new WeakReference<>(adView);
        // The tracker is built from the loaded ad's reference, not from the player view just
        // stored.
        createMraidTracker(adRef);
        super.setAdObject(adView);
    }

    @Override
    public void destroy() {
        // Releases the parent first, then the tracker and both weak references.
        super.destroy();
        releaseMraidAd();
        if (this.playerRef != null) {
            this.playerRef.clear();
            this.playerRef = null;
        }
        if (this.adRef != null) {
            this.adRef.clear();
            this.adRef = null;
        }
    }

    public final void createMraidTracker(WeakReference<Object> mraidAdRef) {
        try {
            // A failure here, such as format data that is not BaseAdInfo, leaves mraidAd as before
            // and is only logged.
            this.mraidAd = new AdDisplayTracker(getEventDispatcher(), mraidAdRef, AdFormat.REWARDED, AdObjectType.APPLOVIN_REWARDED_OBJECT, (BaseAdInfo) ((MediatedAd) this.adHandler).getAdViewWrapper());
        } catch (Exception ignored) {
            MibeFenLog.ignore(ignored);
        }
    }
}
