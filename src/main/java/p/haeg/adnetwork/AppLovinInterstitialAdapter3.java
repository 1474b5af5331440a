/*
 * Watches an interstitial shown by the APPLOVIN SDK, either directly or through a mediator.
 * Construction builds a feature controller with an MRAID audio-track player, loads the
 * interstitial settings and attaches the ad, which wraps the response in an AppLovinAdWrapper held
 * as adHandler. When the ad is shown, a weak reference and a display tracker are created. When its
 * activity appears, web view extraction starts on the activity and the ad, and any matching player
 * view is published. adSettings must be loaded before any display callback, because the view
 * lookup and extraction read it.
 */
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

public class AppLovinInterstitialAdapter3 extends AdBase {

    public final InterstitialAdapterHelper playerHelper;
    public AdDisplayTracker interstitialHelper;
    public InterstitialAdapterConfig adSettings;
    public WeakReference<Object> adRef;

    /**
     * Receives the wrapper's extra data in attachAd; it is also handed to attachAdWithInfo at
     * construction.
     */
    public final RedirectUrlResolver eventTracker = new RedirectUrlResolver();

    /**
     * Reads adSettings, so it is valid only after loadSettings.
     */
    public void trackPlayerState() {
        playerHelper.handleAdapter(adSettings.getAdapConfig(), getAdNetworkParams().getMediatorExtraData());
    }

    @Override
    public void onResume() {
        // Reloads settings so a resumed ad uses the adapter config held at that moment.
        loadSettings();
    }

    /**
     * Any failure is logged and swallowed, such as adHandler not being a MediatedAd or its wrapper
     * not being a BaseAdInfo. interstitialHelper is then left as it was.
     */
    public final void startHelper(WeakReference<Object> adRef) {
        try {
            interstitialHelper = new AdDisplayTracker(getEventDispatcher(), adRef, AdFormat.INTERSTITIAL, AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT, (BaseAdInfo) ((MediatedAd) adHandler).getAdViewWrapper());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    /**
     * The null check makes repeated calls harmless, for example destroy after the helper failed to
     * start.
     */
    public final void releaseHelper() {
        if (interstitialHelper != null) {
            interstitialHelper.release();
            interstitialHelper = null;
        }
    }

    public final void loadSettings() {
        // The cast expects an InterstitialAdapterConfig for this SDK and format; any other type
        // throws ClassCastException.
        adSettings = (InterstitialAdapterConfig) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    /**
     * Static because it runs as a super constructor argument, before any instance state exists.
     */
    public static FeatureFlowController createAdapterInfo(AdNetworkParams params) {
        return new FeatureFlowController(new FeaturesParams(params.getEventBus(), params.getScope(), AdSdk.APPLOVIN, MaxAdHelper.INSTANCE.getFullscreenActivities(), AdFormat.INTERSTITIAL, params.getMediatorExtraData().getSdk(), params.getMediatorExtraData().getPlacementId(), createPlayerInfo(params), null));
    }

    public static AdEventHandler createPlayerInfo(AdNetworkParams params) {
        return new AudioTrackPlayer(new PlayerParams(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL, AdDataType.MRAID, params.getScope(), AdObjectType.APPLOVIN_INTERSTITIAL_MRAID_AUDIO_TRACK, Dispatchers.getDefault(), Dispatchers.getMain(), AdObjectType.APPLOVIN_INTERSTITIAL_MRAID_AUDIO_TRACK.toString(), PlayerConfigOwner.AD, null));
    }

    public AppLovinInterstitialAdapter3(AdNetworkParams adNetworkParams) {
        // The last flag is true when another SDK mediates the ad instead of APPLOVIN itself.
        super(adNetworkParams, createAdapterInfo(adNetworkParams), adNetworkParams.getMediatorExtraData().getSdk() != AdSdk.APPLOVIN);
        playerHelper = new InterstitialAdapterHelper(adNetworkParams.getMediatorExtraData().getSdk());
        // Settings are loaded before the ad is attached, so later callbacks can read them.
        loadSettings();
        attachAdWithInfo(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, eventTracker);
    }

    @Override
    public void onAdShown(Object adObject) {
        adRef = new WeakReference<>(adObject);
        startHelper(adRef);
        // The tracker is started before the base class handles the show event.
        super.onAdShown(adObject);
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the local tracker and the ad reference are dropped.
        super.destroy();
        releaseHelper();
        if (adRef != null) {
            adRef.clear();
            adRef = null;
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        attachPlayerView(activity);
    }

    /**
     * Does nothing for a null activity. Extraction runs on the activity and again on the shown ad
     * if it is still reachable, so two extractions may start.
     */
    public final void attachPlayerView(Activity activity) {
        if (activity != null) {
            attachWebView(activity);
            // Looks in the activity for a view from one of the packages listed in the MRAID player
            // config.
            View playerView = ViewFinder.findViewByPackagePrefix(activity, adSettings.getPlayerConfig(AdDataType.MRAID).getPlayerViewPackageKeys().toArray(new String[0]));
            if (playerView != null) {
                getEventDispatcher().publish(AdEventType2.ON_AD_PLAYER_DATA_READY, playerView);
            }
            if (adRef != null) {
                Object ad = adRef.get();
                if (ad != null) {
                    attachWebView(ad);
                }
            }
        }
    }

    public final void attachWebView(Object object) {
        getEventTracker().start(
                new WebViewExtractorParams(
                        getAdNetworkParams().getScope(),
                        AdObjectType.APPLOVIN_INTERSTITIAL_WEBVIEW,
                        object,
                        adSettings.getWebViewDetails().getActualMd(adHandler.getMediatorSdk(), AdFormat.INTERSTITIAL),
                        adState,
                        AppLovinInterstitialAdapter3.class,
                        "onAdDisplayed",
                        adController != null ? adController.getAdParams() : null,
                        webview -> {
                            // Each web view delivered replaces the one stored in adState.
                            adState.setWebView(webview);
                            return Unit.INSTANCE;
                        }
                )
        );
    }

    @Override
    public void onAdLoaded(Object adViewCopy) {
        super.onAdLoaded(adViewCopy);
        adHandler.onAdLoaded(adViewCopy);
        // Fires only when an events bridge was supplied, reporting the ad as validated on display.
        if (getAdNetworkParams().getEventsBridge() != null) {
            getAdNetworkParams().getEventsBridge().notifyAdAnalyzed(getAdNetworkParams().getMediatorExtraData().getAdRef(), AdFormat.INTERSTITIAL, AdSdk.APPLOVIN, getAdNetworkParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getPublisherEventsBridge());
        }
    }

    @Override
    public void attachAd(Object adViewCopy, AdInstanceInfo adInfo) {
        AdViewWrapper2 adDataSourceInfo = getAdNetworkParams().getAd();
        // Without a response source no wrapper is built, and adHandler keeps its earlier value.
        if (adDataSourceInfo == null)
            return;
        AppLovinAdWrapper appLovinAdWrapper = new AppLovinAdWrapper(
                adViewCopy,
                getDisplayActivityClassNames(),
                adInfo,
                null,
                (AdResponseHolder) adDataSourceInfo,
                getEventDispatcher());
        eventTracker.setResponse(appLovinAdWrapper.getExtraData());
        adHandler = appLovinAdWrapper;
    }
}
