/*
 * Adapts a Chartboost interstitial to the SDK's feature pipeline. The constructor gives the base
 * class a FeatureFlowController whose FeaturesParams carry the event bus, scope, Chartboost
 * activity names, mediator SDK and placement, plus an ExoPlayerVolumeMuter set up for VAST media.
 * It then loads the interstitial config from AdSdkManager2 and attaches the ad reference. When the
 * ad loads or its activity is displayed, trackEvent starts the event tracker with the ad, the
 * config's md and the session controller; on display, a SurfaceView found in the activity is also
 * published as player data.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class ChartboostInterstitialAd2 extends AdNetworkAdapter {
    public InterstitialConfig7 vastAd;

    public ChartboostInterstitialAd2(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, buildAdWrapper(adNetworkParams), false);
        // Runs before attachAdWithInfo, so vastAd is set before any later trackEvent call reads
        // vastAd.getAdConfig().
        loadVastMetadata();
        attachAdWithInfo(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null);
    }

    /**
     * Static because it is evaluated as an argument to super, before the instance exists.
     */
    public static FeatureFlowController buildAdWrapper(AdNetworkParams adNetworkParams) {
        return new FeatureFlowController(
                new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.CHARTBOOST,
                        ContentDecoder.INSTANCE.getChartboostActivities(),
                        AdFormat.INTERSTITIAL,
                        adNetworkParams.getMediatorExtraData().getSdk(),
                        adNetworkParams.getMediatorExtraData().getPlacementId(),
                        buildPlayer(adNetworkParams),
                        null
                )
        );
    }

    public static AdEventHandler buildPlayer(AdNetworkParams adNetworkParams) {
        PlayerParams playerParams = new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                AdDataType.VAST,
                adNetworkParams.getScope(),
                AdObjectType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null, PlayerConfigOwner.AD,
                null
        );
        return new ExoPlayerVolumeMuter(playerParams);
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        notifyPlayerViewReady(activity);
        trackEvent(activity, "onAdDisplayed");
    }

    public final void notifyPlayerViewReady(Activity activity) {
        // Searches the activity for a view of class android.view.SurfaceView; if none is found, no
        // player event is published.
        View view = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (view != null) {
            getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, view);
        }
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        trackEvent(adObject, "onAdLoaded");
    }

    public final void loadVastMetadata() {
        vastAd = (InterstitialConfig7) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    @Override
    public void attachAd(Object ad, AdInstanceInfo adInstanceInfo) {
        try {
            // Any failure while building the ChartboostAdapter is logged and swallowed, which
            // leaves mediatedAd unchanged.
            mediatedAd = new ChartboostAdapter(ad, getDisplayActivityClassNames(), adInstanceInfo, AdType2.INTERSTITIAL_VAST, (BaseAdInfo) getAdNetworkParams().getAd(), getEventDispatcher());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public void setAdObject(Object adObject) {
        super.setAdObject(adObject);
    }

    public final void trackEvent(Object ad, String md) {
        // webViewAd may still be null here; the tracker then receives null ad params.
        getEventTracker().start(new WebViewExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW,
                ad,
                vastAd.getAdConfig().getMd(),
                sessionController,
                ChartboostInterstitialAd2.class,md,
                webViewAd != null ? webViewAd.getAdParams() : null,
                null
        ));
    }
}
