/*
 * Verifies AppLovin rewarded ads, including their VAST player and WebView. The static builders
 * assemble the feature controller before the superclass exists, choosing an AudioTrack-based or
 * MediaPlayer-based player by adapter version. When the ad activity shows, showVastPlayer finds
 * the player view and starts WebView extraction. onAdLoaded keeps a weak reference that
 * setAdObject turns into a display tracker, and destroy releases both.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Objects;

import kotlinx.coroutines.Dispatchers;

public class RewardedAdController3 extends AdNetworkAdapter {
    public RewardedConfigHolder rewardedFormat;
    public AdDisplayTracker vastObject;
    public final RewardedAdCleaner rewardedTracker;
    public WeakReference<Object> adRef;

    public RewardedAdController3(AdNetworkParams adHolder) {
        // buildAdConfig is static because nothing of this instance can be used before super
        // returns.
        super(adHolder, buildAdConfig(adHolder), false);
        rewardedTracker = new RewardedAdCleaner(adHolder.getMediatorExtraData().getSdk());
        // showVastPlayer and onDestroyHook read the rewarded config later.
        initRewardedFormat();
        attachAdWithInfo(adHolder.getAdRef(), adHolder.getMediatorExtraData(), null);
    }

    public static FeatureFlowController buildAdConfig(AdNetworkParams adHolder) {
        FeaturesParams featuresParams = new FeaturesParams(
                adHolder.getEventBus(),
                adHolder.getScope(),
                AdSdk.APPLOVIN,
                MaxAdHelper.INSTANCE.getFullscreenActivities(),
                AdFormat.REWARDED,
                adHolder.getMediatorExtraData().getSdk(),
                adHolder.getMediatorExtraData().getPlacementId(),
                createVastPlayer(adHolder),
                null
        );
        return new FeatureFlowController(featuresParams);
    }

    public static AdEventHandler createVastPlayer(AdNetworkParams adHolder) {
        // A supported adapter version selects the AudioTrack-based player; any other version falls
        // back to the MediaPlayer adapter, each with its matching AdObjectType.
        if (MaxAdHelper.INSTANCE.isSdkVersionSupported(AdSdkManager2.getDefaultInstance().getAdapterVersion(AdSdk.APPLOVIN))) {
            return new AudioTrackPlayer(buildVastPlayerConfig(adHolder, AdObjectType.APPLOVIN_REWARDED_VAST_AUDIO_TRACK));
        }
        return new MediaPlayerAdapter(buildVastPlayerConfig(adHolder, AdObjectType.APPLOVIN_REWARDED_VAST_MEDIA_PLAYER));
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        showVastPlayer(activity);
    }

    public final void showVastPlayer(Activity activity) {
        // A null activity skips both the player-view search and WebView extraction.
        if (activity == null) return;
        // The player view is matched by package prefixes from the VAST player config, and
        // ON_AD_PLAYER_DATA_READY is published only when a view is found.
        View vastPlayerView = ViewFinder.findViewByPackagePrefix(activity, rewardedFormat.getPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys().toArray(new String[0]));
        if (vastPlayerView != null) {
            getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, vastPlayerView);
        }
        // Extraction starts even when no player view was found and is labelled with this class and
        // "onAdDisplayed"; without a webViewAd it gets no ad params.
        getEventTracker().start(new WebViewExtractorParams(
                this.getAdNetworkParams().getScope(), AdObjectType.APPLOVIN_REWARDED_VAST_WEBVIEW, activity,
                rewardedFormat.getWebViewDetails().getActualMd(), this.sessionController,
                RewardedAdController3.class, "onAdDisplayed",
                this.webViewAd != null ? this.webViewAd.getAdParams() : null,
                null
        ));
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // Kept weakly for createVastObject; a later load replaces it.
        adRef = new WeakReference<>(adObject);
    }

    @Override
    public void onDestroyHook() {
        // Runs the rewarded cleanup with the configured rewarded settings and this ad's mediator
        // data.
        rewardedTracker.handleRewardedAd(rewardedFormat.getRewardedConfig(), getAdNetworkParams().getMediatorExtraData());
    }

    public final void releaseVastObject() {
        if (vastObject != null) {
            vastObject.release();
            vastObject = null;
        }
    }

    public final void initRewardedFormat() {
        rewardedFormat = (RewardedConfigHolder) AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    public static PlayerParams buildVastPlayerConfig(AdNetworkParams adHolder, AdObjectType type) {
        return new PlayerParams(
                AdSdk.APPLOVIN, AdFormat.REWARDED, AdDataType.VAST,
                adHolder.getScope(), type,
                Dispatchers.getDefault(), Dispatchers.getMain(),
                type.toString(), PlayerConfigOwner.AD, null
        );
    }

    @Override
    public void attachAd(Object adObject, AdInstanceInfo adInstanceInfo) {
        // requireNonNull throws NullPointerException when the holder has no ad.
        mediatedAd = new ApplovinAdWrapper(adObject, getDisplayActivityClassNames(), adInstanceInfo, AdType2.REWARDED_AD_VAST, (AdResponseHolder) Objects.requireNonNull(getAdNetworkParams().getAd()), getEventDispatcher());
    }

    @Override
    public void setAdObject(Object adObject) {
        // The tracker is built from the reference saved by onAdLoaded before the base class
        // handles the object; if no load happened, adRef is null here.
        createVastObject(adRef);
        super.setAdObject(adObject);
    }

    public final void createVastObject(WeakReference<Object> adRef) {
        try {
            // attachAd must already have set mediatedAd, since its view wrapper is passed to the
            // tracker.
            vastObject = new AdDisplayTracker(getEventDispatcher(), adRef, AdFormat.REWARDED, AdObjectType.APPLOVIN_REWARDED_OBJECT, (BaseAdInfo) mediatedAd.getAdViewWrapper());
        } catch (Exception t) {
            // On failure, vastObject keeps its previous value and the exception is only logged as
            // ignored.
            MibeFenLog.ignore(t);
        }
    }

    @Override
    public void destroy() {
        // Base teardown runs first, then the tracker and the saved reference are released.
        super.destroy();
        releaseVastObject();
        if (adRef != null) {
            adRef.clear();
            adRef = null;
        }
    }
}
