/*
 * Adapts an AdMob rewarded ad for inspection. Construction builds a feature container that watches
 * the AdMob ad activity with an audio-track player, loads the rewarded config from the SDK
 * manager, and attaches the ad. When the ad loads, a web view extraction task runs: it hands the
 * found web view to the session state, or reports the ad as validated on display when none is
 * found. When the ad activity is displayed, a second extraction runs and a poller controller is
 * started from the config. destroy releases that poller before the base teardown.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public class AdMobRewardedAdapter extends AdBase {
    /**
     * Config fetched from the SDK manager. When it is null no overlay poller is built, but
     * dispatchWebViewTask dereferences it, so it must be loaded before any web view task.
     */
    public RewardedAdConfig rewardedAd;
    /**
     * Poller created for each displayed activity. It is released and cleared in destroy.
     */
    public AdPollerController renderer;

    public AdMobRewardedAdapter(AdNetworkParams adHolder) {
        super(adHolder, createAdContainer(adHolder), false);
        // The config is loaded before the ad is attached, so the web view tasks that read it find
        // it set.
        loadRewardedAd();
        attachAdWithInfo(adHolder.getAdRef(), adHolder.getMediatorExtraData(), AdType2.REWARDED_AD_HTML, null);
    }

    @Override
    public void load() {
        // Reloads the config, then closes the current handler. The cast requires adHandler to be
        // the AdmobAdWrapper built in attachAd.
        loadRewardedAd();
        ((AdmobAdWrapper) adHandler).closeAd();
    }

    public static FeatureFlowController createAdContainer(AdNetworkParams adHolder) {
        return new FeatureFlowController(
                new FeaturesParams(
                        adHolder.getEventBus(),
                        adHolder.getScope(),
                        AdSdk.ADMOB,
                        NetworkUtilsKt.wrapInList("com.google.android.gms.ads.AdActivity"),
                        AdFormat.REWARDED,
                        adHolder.getMediatorExtraData().getSdk(),
                        adHolder.getMediatorExtraData().getPlacementId(),
                        createPlayer(adHolder),
                        null
                )
        );
    }

    public static AdEventHandler createPlayer(AdNetworkParams adHolder){
        return new AudioTrackPlayer(
                new PlayerParams(
                        AdSdk.ADMOB,
                        AdFormat.REWARDED,
                        AdDataType.UNKNOWN,
                        adHolder.getScope(),
                        AdObjectType.ADMOB_REWARDED_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdObjectType.ADMOB_REWARDED_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        // Any exception while handling the displayed activity is logged and swallowed, so the
        // display flow goes on.
        try {
            super.onAdActivityDisplayed(activity);
            dispatchWebViewTask(activity,"onAdDisplayed", null);
            renderOverlay(activity);
        } catch (Exception e){
            MibeFenLog.ignore(e);
        }
    }

    public final void renderOverlay(Activity activity) {
        RewardedAdConfig admobApproxConfig = rewardedAd;
        // No poller is built when the config is absent. Otherwise a new poller replaces the field
        // and is told that the activity is ready.
        if (admobApproxConfig != null) {
            renderer = new AdPollerController(
                    admobApproxConfig.getDynamicPollerConfig(),
                    admobApproxConfig.getGenericConfig(),
                    getAdNetworkParams().getScope(),
                    getAdNetworkParams().getEventBus()
            );
            renderer.onActivityReady(activity);
        }
    }

    public final void loadRewardedAd() {
        rewardedAd = (RewardedAdConfig) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.ADMOB, AdFormat.REWARDED);
    }

    @Override
    public void attachAd(Object adObject, AdInstanceInfo adInfoFromSource) {
        try {
            // Construction failures are swallowed, which leaves adHandler unchanged.
            adHandler = new AdmobAdWrapper(adObject, getDisplayActivityClassNames(), getEventDispatcher(), format, adInfoFromSource, (BaseAdInfo) getAdNetworkParams().getAd());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public void onAdLoaded(Object adView) {
        super.onAdLoaded(adView);
        // The load-time task passes onWebViewReady, so that method handles the found web view or
        // its absence.
        dispatchWebViewTask(adView,"onAdLoaded", this::onWebViewReady);
    }

    public final Unit onWebViewReady(WebView webView) {
        // When no web view is found, the ad cannot be checked at load and is reported as validated
        // on display instead.
        if (webView == null) {
            reportValidatedOnDisplay();
        } else if (adState != null) {
            adState.setWebView(webView);
        }
        // Returns Unit so the method fits the Function1 callback used by the extractor.
        return Unit.INSTANCE;
    }

    public final void reportValidatedOnDisplay() {
        AdNetworkParams adRef = getAdNetworkParams();
        if (adRef == null)
            return;
        AdIncidentHandler eventsBridge = adRef.getEventsBridge();
        AdInstanceInfo mediatorExtraData = adRef.getMediatorExtraData();
        // Skipped without notice when the bridge or the extra data is missing. Otherwise
        // notifyAdAnalyzed maps AD_VALIDATED_ON_DISPLAY to WILL_ANALYZE_ON_DISPLAY for the
        // publisher.
        if (eventsBridge != null && mediatorExtraData != null) {
            eventsBridge.notifyAdAnalyzed(
                    mediatorExtraData.getAdRef(),
                    mediatorExtraData.getFormat(),
                    mediatorExtraData.getSdkVendor(),
                    mediatorExtraData.getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    adRef.getPublisherEventsBridge()
            );
        }
    }

    public final void dispatchWebViewTask(Object adRef, String method, Function1<WebView, Unit> webViewUnitFunction1) {
        WebViewExtractor eventDispatcher = getEventTracker();
        CoroutineScope scope = getAdNetworkParams().getScope();
        // The minimum time comes from the web view config for the mediating SDK. rewardedAd and
        // adHandler must both be non-null here.
        int minTime = rewardedAd.getWvConfig().getActualMd(adHandler.getMediatorSdk(), AdFormat.REWARDED);
        // The session state is passed only when there is no result callback, as on display. At
        // load time the callback hands over the web view instead.
        AdSessionController adView = webViewUnitFunction1 == null ? this.adState : null;
        AdContextHolder adParams = adController != null ? adController.getAdParams() : null;
        WebViewExtractorParams pingRequest = new WebViewExtractorParams(
                scope,
                AdObjectType.ADMOB_REWARDED_WEBVIEW,
                adRef,
                minTime,
                adView,
                AdMobRewardedAdapter.class,
                method,
                adParams,
                webViewUnitFunction1
        );
        eventDispatcher.start(pingRequest);
    }

    @Override
    public void destroy() {
        // The poller is released and the field cleared before the base teardown, so a second
        // destroy does not release it again.
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        super.destroy();
    }
}
