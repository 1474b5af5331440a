package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class ChartboostInterstitialAd extends AdBase {

    public InterstitialConfig7 adConfig;

    /**
     * attachAd gets a null adRef; the Chartboost wrapper reads the ad from the holder instead.
     */
    public ChartboostInterstitialAd(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, initConfig(adNetworkParams), false);
        loadAdConfig();
        attachAdWithInfo(null, adNetworkParams.getMediatorExtraData(),null, null);
    }

    public static FeatureFlowController initConfig(AdNetworkParams adNetworkParams) {
        return new FeatureFlowController(new FeaturesParams(adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.CHARTBOOST,
                ChartboostAdNetworks.instance.getActivityClassNames(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getSdk(),
                adNetworkParams.getMediatorExtraData().getPlacementId(),
                getPlayerConfig(adNetworkParams),
                null));
    }

    public static DataListener getPlayerConfig(AdNetworkParams adNetworkParams) {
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
    public void onAttachedToActivity(Activity activity) {
        super.onAttachedToActivity(activity);
        // The surface view is searched before the null check, so ViewFinder must accept a null
        // activity.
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

    public final void loadWebView(Object adRef) {
        getEventTracker().start(new WebViewExtractorParams(
                getAdNetworkParamsField().getScope(),
                AdObjectType.CHARTBOOST_INTERSTITIAL_WEBVIEW,
                adRef,
                adConfig.getWebViewConfig().getActualMd(adHandler.getAdMd(), AdFormat.INTERSTITIAL),
                adState, ChartboostInterstitialAd.class,
                "onAdDisplayed",
                adController != null ? adController.getAdParams() : null,
                null));
    }

    @Override
    public void load() {
        loadAdConfig();
    }

    @Override
    public void attachAd(Object adRef, AdInstanceInfo mediatorExtraData) {
        try {
            this.adHandler = new ChartboostAdapter(adRef, getActivityClassNames(), mediatorExtraData, null, (BaseAdInfo) getAdNetworkParamsField().getAd(), getEventDispatcher());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Chartboost ads are reported as validated on display instead of being analyzed at load.
        if (getAdNetworkParamsField().getEventsBridge() != null) {
            getAdNetworkParamsField().getEventsBridge().notifyAdAnalyzed(getAdNetworkParamsField().getMediatorExtraData().getAdRef(), AdFormat.INTERSTITIAL, AdSdk.CHARTBOOST, getAdNetworkParamsField().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParamsField().getPublisherEventsBridge());
        }
    }
}
