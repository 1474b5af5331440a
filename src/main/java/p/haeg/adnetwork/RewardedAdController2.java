/*
 * Drives an AppLovin rewarded ad whose data arrives as JSON, from loading through display to
 * teardown. The constructor builds a feature flow with a player chosen by SDK version, fetches the
 * shared rewarded config holder and starts verification. Later callbacks rely on that holder. When
 * the ad activity shows, a WebView extractor is started, and if a player view is found its data is
 * published on the event dispatcher. The ad object is kept only weakly and wrapped in an
 * AdDisplayTracker, which destroy releases.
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

public class RewardedAdController2 extends BaseAdController2 {

    public final RewardedAdCleaner tracker;

    public RewardedConfigHolder rewardedAd;

    public AdDisplayTracker adObjectHolder;
    public WeakReference<Object> adObjectRef;

    public RewardedAdController2(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdRequest(adNetworkParams), false);
        // super() runs before this line, so nothing the base constructor does can see tracker or
        // rewardedAd yet.
        tracker = new RewardedAdCleaner(adNetworkParams.getMediatorExtraData().getMediationSdk());
        // showPlayerView and sendAdDisplayed use rewardedAd without a null check, so it has to be
        // set here before any display callback.
        initRewardedAd();
        processVerification(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null);
    }

    /**
     * This method is static because it is evaluated as an argument to super(), before any instance
     * field exists.
     */
    public static FeatureFlowController createAdRequest(AdNetworkParams adNetworkParams) {
        return new FeatureFlowController(
                new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.APPLOVIN,
                        MaxAdHelper.INSTANCE.getFullscreenActivities(),
                        AdFormat.REWARDED,
                        adNetworkParams.getMediatorExtraData().getMediationSdk(),
                        adNetworkParams.getMediatorExtraData().getAdUnitId(),
                        createPlayer(adNetworkParams),
                        null
                )
        );
    }

    public static AdEventHandler createPlayer(AdNetworkParams adNetworkParams) {
        // The AppLovin SDK version picks which of the two player kinds is built; both get params
        // from createPlayerForFormat with a matching object type.
        if (MaxAdHelper.INSTANCE.isSdkVersionSupported(AdSdkManager2.getDefaultInstance().getAdapterVersion(AdSdk.APPLOVIN))) {
            return new AudioTrackPlayer(
                    createPlayerForFormat(adNetworkParams, AdObjectType.APPLOVIN_REWARDED_JSON_AUDIO_TRACK)
            );
        } else {
            return new MediaPlayerAdapter(
                    createPlayerForFormat(adNetworkParams, AdObjectType.APPLOVIN_REWARDED_JSON_MEDIA_PLAYER)
            );
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);

        showPlayerView(activity);
    }

    public final void showPlayerView(Activity activity) {
        sendAdDisplayed(activity);

        // The JSON player config supplies the package prefixes that identify the player view in
        // the activity's view hierarchy.
        var playerConfig = rewardedAd.getPlayerConfig(AdDataType.JSON);
        var playerView = ViewFinder.findViewByPackagePrefix(
                activity,
                playerConfig.getPlayerViewPackageKeys().toArray(new String[0])
        );

        // No event is published when no matching view is found, but the WebView extractor started
        // above still runs.
        if (playerView != null) {
            getEventDispatcher().publish(
                    AdEventType2.ON_AD_PLAYER_DATA_READY,
                    playerView
            );
        }
    }

    @Override
    public JSONObject extractJson(Object adObject) {
        // adSource is set by initAdAdapter. The stored data must be a JSONObject, because any
        // other non-null type makes the cast throw ClassCastException.
        final AdViewWrapper2<?> adapterState = adSource.getAdViewWrapper();
        if (adapterState == null) {
            return null;
        }

        final Object data = adapterState.getData();
        if (data != null) {
            return (JSONObject) data;
        }
        return null;
    }

    public final void sendAdDisplayed(Object adHandler) {
        // The parameter shadows the field. The passed object, an Activity when called from
        // showPlayerView, is the extraction target, while the field only supplies the context,
        // which is null when the field is unset.
        AdContextHolder adContext = this.adHandler != null ? this.adHandler.getAdParams() : null;
        getEventTracker().start(
                new WebViewExtractorParams(
                        getAdNetworkParams().getScope(),
                        AdObjectType.APPLOVIN_REWARDED_JSON_WEBVIEW,
                        adHandler,
                        rewardedAd.getWebViewDetails().getActualMd(),
                        adTracker,
                        RewardedAdController2.class,
                        "onAdDisplayed",
                        adContext,
                        null
                )
        );
    }

    @Override
    public void onDestroyHook() {
        if (rewardedAd != null && rewardedAd.getRewardedConfig() != null) {
            tracker.handleRewardedAd(rewardedAd.getRewardedConfig(), this.getAdNetworkParams().getMediatorExtraData());
        }
    }

    public final void releaseAdObject() {
        if (adObjectHolder != null) {
            adObjectHolder.release();
            adObjectHolder = null;
        }
    }

    public final void initRewardedAd() {
        rewardedAd = (RewardedConfigHolder) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    @Override
    public void initAdAdapter(Object ad, AdInstanceInfo adInstanceInfo) {
        final AdViewWrapper2<?> adapterState = getAdNetworkParams().getAd();
        // With no ad in the params, adSource is not assigned here.
        if (adapterState == null) {
            return;
        }
        this.adSource = new ApplovinAdWrapper(ad, getDisplayActivityClassNames(), adInstanceInfo, AdType2.REWARDED_AD_JSON, (AdResponseHolder) adapterState, getEventDispatcher());
    }

    @Override
    public Object extractAd(Object ad, String adJson) {
        // Only a weak reference is kept, and the same object is returned unchanged. setAdObject
        // later builds the display tracker from this reference.
        adObjectRef = new WeakReference<>(ad);
        return ad;
    }

    @Override
    public Object extractAdObject(Object ad) {
        return null;
    }

    @Override
    public void setAdObject(Object adObject) {
        // adObjectRef is whatever extractAd stored, or null if extractAd has not run. The holder
        // is built before the base class handles the object.
        createObjectHolder(adObjectRef);
        super.setAdObject(adObject);
    }

    public final void createObjectHolder(WeakReference<Object> adObject) {
        // Any failure, such as a null adSource, is logged through MibeFenLog.ignore and leaves
        // adObjectHolder unchanged.
        try {
            this.adObjectHolder = new AdDisplayTracker(
                    getEventDispatcher(),
                    adObject,
                    AdFormat.REWARDED,
                    AdObjectType.APPLOVIN_REWARDED_OBJECT,
                    (BaseAdInfo) adSource.getAdViewWrapper()
            );
        } catch (Exception ex) {
            MibeFenLog.ignore(ex);
        }
    }

    @Override
    public void destroy() {
        // Base teardown runs first, then the tracker is released and the weak reference cleared.
        // Both steps check for null, so a second call skips them.
        super.destroy();
        releaseAdObject();
        if (adObjectRef != null) {
            adObjectRef.clear();
            adObjectRef = null;
        }
    }

    public static PlayerParams createPlayerForFormat(AdNetworkParams adNetworkParams, AdObjectType adObjectType) {
        // Both player kinds share these params and differ only in the object type, whose
        // toString() value is passed as well.
        return new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                AdDataType.JSON,
                adNetworkParams.getScope(),
                adObjectType,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                adObjectType.toString(),
                PlayerConfigOwner.AD,
                null
        );
    }

}
