/*
 * Monitors a Chartboost rewarded ad holding MRAID data: it builds a feature controller with an
 * ExoPlayer volume muter, holds the shared rewarded config and wraps the ad in
 * ChartboostAdWrapper. On display it records the activity, publishes a player source (a
 * SurfaceView, or failing that the ad object itself) and records the ad object again while it is
 * alive. On load it records the event with a web-view callback that reports to the events bridge.
 * adObjectRef, set in setAdObject, is what ties the display steps to the live ad.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public class ChartboostRewardedAdapter2 extends AdBase {

    /**
     * Read by notifyEvent for the web-view metadata, so initManager must have run before any
     * event.
     */
    public ChartboostRewardedAdapter rewardedManager;
    /**
     * Weak, so the adapter never keeps the ad object alive; each use checks get() for null.
     */
    public WeakReference<Object> adObjectRef;

    public ChartboostRewardedAdapter2(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createRequest(adNetworkParams), false);
        initManager();
        // Called after initManager, so events triggered by the attach can read the config.
        attachAdWithInfo(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    public static FeatureFlowController createRequest(AdNetworkParams adNetworkParams) {
        EventBus eventBus = adNetworkParams.getEventBus();
        CoroutineScope coroutineScope = adNetworkParams.getScope();
        AdSdk sdk = AdSdk.CHARTBOOST;
        // The full-screen activity names come from ContentDecoder.
        List<String> fullScreenActivities = ContentDecoder.INSTANCE.getChartboostActivities();
        AdFormat adFormat = AdFormat.REWARDED;
        AdSdk adInstanceSdk = adNetworkParams.getMediatorExtraData().getSdk();
        String placementId = adNetworkParams.getMediatorExtraData().getPlacementId();
        AdEventHandler playerConfig = createPlayerConfig(adNetworkParams);
        FeaturesParams featuresParams = new FeaturesParams(eventBus, coroutineScope, sdk, fullScreenActivities, adFormat, adInstanceSdk, placementId, playerConfig, null);
        return new FeatureFlowController(featuresParams);
    }

    public static AdEventHandler createPlayerConfig(AdNetworkParams adNetworkParams) {
        PlayerParams playerParams = new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                AdDataType.MRAID,
                adNetworkParams.getScope(),
                AdObjectType.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null
        );
        return new ExoPlayerVolumeMuter(playerParams);
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        // Order on display: activity event, then player publication, then a second display event
        // for the ad object if it is still reachable.
        notifyEvent(activity, "onAdDisplayed", null);
        registerPlayerView(activity);
        if (adObjectRef != null && adObjectRef.get() != null) {
            notifyEvent(adObjectRef.get(), "onAdDisplayed", null);
        }
    }

    public final void registerPlayerView(Activity activity) {
        // A SurfaceView found in the activity wins and ends the method; the ad object is published
        // only as a fallback.
        View managedVideoPlayer = ViewFinder.findViewByClassName(activity,
                new String[]{"android.view.SurfaceView"});
        if (managedVideoPlayer != null) {
            getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, managedVideoPlayer);
            return;
        }

        if (adObjectRef != null && adObjectRef.get() != null) {
            getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, adObjectRef.get());
        }
    }

    @Override
    public void load() {
        // Only refreshes the config; unlike the AdMob adapter, it does nothing with the wrapper.
        initManager();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // Only the load event carries the web-view callback; display events pass null.
        notifyEvent(adObject, "onAdLoaded", this::handleWebView);
    }


    /**
     * Returning Unit lets a Java method reference stand in for the Kotlin Function1 that the
     * extractor takes.
     */
    @FunctionalInterface
    public interface WebViewCallback {
        Unit onWebView(WebView webView);
    }

    public final void initManager() {
        rewardedManager = (ChartboostRewardedAdapter) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    @Override
    public void attachAd(Object adObject, AdInstanceInfo adInstanceInfo) {
        try {
            adHandler = new ChartboostAdWrapper(adObject, getDisplayActivityClassNames(), adInstanceInfo, null, (BaseAdInfo<Object>) getAdNetworkParams().getAd(), getEventDispatcher());
        } catch (Exception e) {
            // On failure adHandler keeps its previous value, and notifyEvent then needs a non-null
            // one.
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public void setAdObject(Object adObject) {
        // Captured before the base class stores the object, so the display steps can reach it
        // later.
        this.adObjectRef = new WeakReference<>(adObject);
        super.setAdObject(adObject);
    }

    public final void notifyEvent(Object adObject, String eventType, WebViewCallback handleWebView) {
        getEventTracker().start(new WebViewExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_REWARDED_WEBVIEW,
                adObject,
                rewardedManager.getAdConfig().getActualMd(adHandler.getMediatorSdk(), AdFormat.REWARDED),
                adState,
                ChartboostRewardedAdapter2.class,
                eventType,
                adController != null ? adController.getAdParams() : null,
                handleWebView != null ? (Function1<Object, Unit>) webView -> handleWebView.onWebView((WebView) webView) : null
        ));
    }

    /**
     * Reports AD_VALIDATED_ON_DISPLAY through the events bridge only when it receives null and a
     * bridge exists; a non-null WebView returns at once without reporting.
     */
    public final Unit handleWebView(WebView webView) {
        if (webView != null) return Unit.INSTANCE;
        if (getAdNetworkParams().getEventsBridge() != null) {
            getAdNetworkParams().getEventsBridge().notifyAdAnalyzed(
                    getAdNetworkParams().getMediatorExtraData().getAdRef(),
                    AdFormat.REWARDED,
                    AdSdk.CHARTBOOST,
                    getAdNetworkParams().getMediatorExtraData().getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getPublisherEventsBridge()
            );
        }
        return Unit.INSTANCE;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing and nulling after the base teardown stops the later display steps from reaching
        // the ad object.
        if (adObjectRef != null) {
            adObjectRef.clear();
            adObjectRef = null;
        }
    }
}
