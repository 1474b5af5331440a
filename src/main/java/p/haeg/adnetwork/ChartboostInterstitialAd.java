/*
 * Chartboost interstitial controllers. The outer class handles JSON ads, and the nested Mraid
 * class handles MRAID ads. Each builds a FeatureFlowController with a player handler, reads the
 * Chartboost interstitial config from the registry, and wraps the ad in a ChartboostAdapter. When
 * the ad is displayed, each finds the activity's SurfaceView for the player and starts a web view
 * extraction through the event tracker, using the config's md.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class ChartboostInterstitialAd extends BaseAdController2 {

    public InterstitialConfig7 config;

    /**
     * The flow controller is built in a static helper because the super call must come first.
     * initConfig runs before verification, because requestCallback reads config.
     */
    public ChartboostInterstitialAd(AdNetworkParams builder) {
        super(builder, createFlowController(builder), false);
        initConfig();
        processVerification(builder.getAdRef(), builder.getMediatorExtraData(), null);
    }

    public static FeatureFlowController createFlowController(AdNetworkParams builder) {
        AdEventHandler mainPlayer = createPlayer(builder);
        // Limits feature tracking to Chartboost's activity class names and the interstitial
        // format, with a media player handler as the main player.
        FeaturesParams featuresParams = new FeaturesParams(builder.getEventBus(), builder.getScope(), AdSdk.CHARTBOOST, ContentDecoder.INSTANCE.getChartboostActivities(), AdFormat.INTERSTITIAL, builder.getMediatorExtraData().getSdk(), builder.getMediatorExtraData().getPlacementId(), mainPlayer, null);
        return new FeatureFlowController(featuresParams);
    }

    public static AdEventHandler createPlayer(AdNetworkParams builder) {
        // The player reads JSON ad data, working on the default dispatcher with main-thread
        // callbacks.
        return new MediaPlayerAdapter(new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                AdDataType.JSON, builder.getScope(),
                AdObjectType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null, PlayerConfigOwner.AD, null)
        );
    }

    @Override
    public void initAdAdapter(Object ad, AdInstanceInfo props) {
        // Any failure while building the adapter is logged and swallowed, and adSource keeps its
        // previous value.
        try {
            adSource = new ChartboostAdapter(ad, getDisplayActivityClassNames(), props, AdType2.INTERSTITIAL_AD_JSON, (BaseAdInfo) getAdNetworkParams().getAd(), getEventDispatcher());
        } catch (Exception t) {
            MibeFenLog.ignore(t);
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // Publishes the SurfaceView as player data only when the activity contains one.
        View playerView = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (playerView != null)
            getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, playerView);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // The extraction is tagged "onAdLoaded". setAdObject starts the same extraction tagged
        // "onAdDisplayed".
        requestCallback(ad, "onAdLoaded");
    }

    public final void initConfig() {
        // The cast assumes the registry holds an InterstitialConfig7 for this SDK and format.
        config = (InterstitialConfig7) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    public final void requestCallback(Object object, String methodName) {
        // Uses the JSON web view object type and the md from the interstitial config. It passes
        // the handler's parameters when a handler exists.
        getEventTracker().start(new WebViewExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW,
                object,
                config.getAdConfig().getMd(),
                adTracker,
                ChartboostInterstitialAd.class,
                methodName,
                adHandler != null ? adHandler.getAdParams() : null,
                null));
    }

    @Override
    public Object extractAdObject(Object ad) {
        return null;
    }

    @Override
    public JSONObject extractJson(Object ad) {
        // Returns null when there is no view wrapper or no data. Non-null data must be a
        // JSONObject, or the cast fails.
        AdViewWrapper2 adDataProvider = adSource.getAdViewWrapper();
        if (adDataProvider == null)
            return null;
        Object data = adDataProvider.getData();
        return data != null ? (JSONObject) data : null;
    }

    @Override
    public void setAdObject(Object ad) {
        super.setAdObject(ad);
        requestCallback(ad, "onAdDisplayed");
    }

    @Override
    public Object extractAd(Object callback, String methodName) {
        // Ignores both arguments and returns the data of the ad held in params, or null.
        AdViewWrapper2 state = getAdNetworkParams().getAd();
        return state != null ? state.getData() : null;
    }

    /**
     * Chartboost interstitial MRAID ads (the JSON ads are handled by the outer class).
     */
    public static class Mraid extends AdBase {

        public InterstitialConfig7 adConfig;

        public Mraid(AdNetworkParams adNetworkParams) {
            // Attaches with a null ad object, so the adapter is built before any ad exists.
            super(adNetworkParams, initConfig(adNetworkParams), false);
            loadAdConfig();
            attachAdWithInfo(null, adNetworkParams.getMediatorExtraData(),null, null);
        }

        public static FeatureFlowController initConfig(AdNetworkParams adNetworkParams) {
            // Same feature setup as the outer class, but the player is an ExoPlayerVolumeMuter
            // reading MRAID data.
            return new FeatureFlowController(new FeaturesParams(adNetworkParams.getEventBus(),
                    adNetworkParams.getScope(),
                    AdSdk.CHARTBOOST,
                    ContentDecoder.INSTANCE.getChartboostActivities(),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.getMediatorExtraData().getSdk(),
                    adNetworkParams.getMediatorExtraData().getPlacementId(),
                    getPlayerConfig(adNetworkParams),
                    null));
        }

        public static AdEventHandler getPlayerConfig(AdNetworkParams adNetworkParams) {
            return new ExoPlayerVolumeMuter(
                    new PlayerParams(
                            AdSdk.CHARTBOOST,
                            AdFormat.INTERSTITIAL,
                            AdDataType.MRAID,
                            adNetworkParams.getScope(),
                            AdObjectType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                            Dispatchers.getDefault(),
                            Dispatchers.getMain(),
                            null,
                            PlayerConfigOwner.AD,
                            null
                    )
            );
        }

        @Override
        public void onAdActivityDisplayed(Activity activity) {
            super.onAdActivityDisplayed(activity);
            // The player view is searched for first. Web view extraction then runs only for a
            // non-null activity.
            attachSurfaceView(activity);
            if (activity != null) {
                loadWebView(activity);
            }
        }

        public final void attachSurfaceView(Activity activity){
            View surfaceView = ViewFinder.findViewByClassName(activity, new String[] { "android.view.SurfaceView" });
            if (surfaceView != null) {
                getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, surfaceView);
            }
        }

        public final void loadAdConfig() {
            adConfig = (InterstitialConfig7) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
        }

        /**
         * The md comes from the web view config for the handler's mediator SDK. The extraction is
         * tagged "onAdDisplayed" with the activity as the target.
         */
        public final void loadWebView(Object adRef) {
            getEventTracker().start(new WebViewExtractorParams(
                    getAdNetworkParams().getScope(),
                    AdObjectType.CHARTBOOST_INTERSTITIAL_WEBVIEW,
                    adRef,
                    adConfig.getWebViewConfig().getActualMd(adHandler.getMediatorSdk(), AdFormat.INTERSTITIAL),
                    adState, ChartboostInterstitialAd.class,
                    "onAdDisplayed",
                    adController != null ? adController.getAdParams() : null,
                    null));
        }

        @Override
        public void load() {
            // Loading here only re-reads the config from the registry.
            loadAdConfig();
        }

        @Override
        public void attachAd(Object adRef, AdInstanceInfo mediatorExtraData) {
            try {
                // Unlike the outer class, no ad type is given. Failures are logged, and adHandler
                // keeps its previous value.
                this.adHandler = new ChartboostAdapter(adRef, getDisplayActivityClassNames(), mediatorExtraData, null, (BaseAdInfo) getAdNetworkParams().getAd(), getEventDispatcher());
            } catch (Exception e) {
                MibeFenLog.ignore(e);
            }
        }

        @Override
        public void onAdLoaded(Object ad) {
            super.onAdLoaded(ad);
            // Reports the ad as validated on display whenever an events bridge is present, without
            // waiting for any URL checks.
            if (getAdNetworkParams().getEventsBridge() != null) {
                getAdNetworkParams().getEventsBridge().notifyAdAnalyzed(getAdNetworkParams().getMediatorExtraData().getAdRef(), AdFormat.INTERSTITIAL, AdSdk.CHARTBOOST, getAdNetworkParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getPublisherEventsBridge());
            }
        }
    }
}
