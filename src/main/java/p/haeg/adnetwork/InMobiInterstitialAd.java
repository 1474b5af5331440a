/*
 * Tracks an interstitial reported as AdSdk.INMOBI. The constructor builds a FeatureFlowController
 * with the display-activity class name and mediator details, fetches the web-view config adapter
 * and attaches the ad. On load, and again when its activity is displayed, notifyAdEvent starts the
 * event tracker's web-view extraction on the ad or the activity. After a load, a missing WebView
 * is reported as validated on display.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Map;

import kotlin.Unit;

public class InMobiInterstitialAd extends AdBase {

    public AdMobConfig2 webViewHelper;

    public InMobiInterstitialAd(AdNetworkParams adData) {
        super(adData, new FeatureFlowController(new FeaturesParams(
                adData.getEventBus(),
                adData.getScope(),
                AdSdk.INMOBI,
                java.util.Collections.singletonList("com.inmobi.ads.rendering.InMobiAdActivity"),
                AdFormat.INTERSTITIAL,
                adData.getMediatorExtraData().getSdk(),
                adData.getMediatorExtraData().getPlacementId(),
                new EmptyDataListener(),
                null
        )), false);
        // initAdProvider runs before attachAdWithInfo, so webViewHelper is already set when the ad
        // is attached.
        initAdProvider();
        attachAdWithInfo(adData.getAdRef(), adData.getMediatorExtraData(), null, null);
    }

    @Override
    public void attachAd(Object loadedAd, AdInstanceInfo adInfo) {
        // notifyAdEvent reads the mediator SDK from this adHandler, so extraction needs an
        // attached ad.
        this.adHandler = new InMobiInterstitialAd2(loadedAd, getDisplayActivityClassNames(), adInfo, getEventDispatcher(), (BaseAdInfo) getAdNetworkParams().getAd());
    }


    @Override
    public void onAdActivityDisplayed(Activity foregroundedActivity) {
        super.onAdActivityDisplayed(foregroundedActivity);
        notifyAdEvent(foregroundedActivity, "onAdDisplayed", null);
    }

    @Override
    public void load() {
        // Loading only re-fetches the adapter object; no ad is requested here.
        initAdProvider();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        notifyAdEvent(ad, "onAdLoaded", this::onWebViewReady);
    }

    @Override
    public void onDestroyHook() {
        super.onDestroyHook();
        Map<String, Object> cache = BaseAdapter.Companion.getSharedParams();
        if (cache != null) {
            cache.remove(getAdNetworkParams().getMediatorExtraData().getAuctionId());
        }
    }

    public final void initAdProvider() {
        // The cast throws ClassCastException for another adapter type. A null result makes
        // notifyAdEvent return without tracking.
        this.webViewHelper = (AdMobConfig2) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.INMOBI, AdFormat.INTERSTITIAL);
    }

    public final void notifyAdEvent(Object srcObject, String action, WebViewCallback callback) {
        if (srcObject == null || webViewHelper == null) {
            return;
        }

        // The extraction uses the adapter's per-mediator interstitial config. The WebViewCallback
        // is adapted to a view callback that casts the found view to WebView.
        getEventTracker().start(new WebViewExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.INMOBI_INTERSTITIAL_WEBVIEW,
                srcObject,
                webViewHelper.getWvConfig().getActualMd(adHandler.getMediatorSdk(), AdFormat.INTERSTITIAL),
                adState,
                InMobiInterstitialAd.class, action, adController != null ? adController.getAdParams() : null, callback != null ? (view) -> callback.onWebViewReady((WebView) view) : null
        ));
    }

    public final Unit onWebViewReady(WebView webView) {
        // Only a missing WebView triggers a report, as AD_VALIDATED_ON_DISPLAY with AdSdk.INMOBI;
        // a found view needs no action here.
        if (webView == null) {
            if (getAdNetworkParams().getEventsBridge() != null) {
                getAdNetworkParams().getEventsBridge().notifyAdAnalyzed(getAdNetworkParams().getMediatorExtraData().getAdRef(), AdFormat.INTERSTITIAL, AdSdk.INMOBI, getAdNetworkParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getPublisherEventsBridge());
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Returning Unit lets method references such as this::onWebViewReady fit the callback.
     */
    @FunctionalInterface
    public interface WebViewCallback {
        Unit onWebViewReady(WebView view);
    }
}
