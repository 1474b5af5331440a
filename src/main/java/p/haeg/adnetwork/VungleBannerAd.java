/*
 * Handles a banner from AdSdk.VUNGLE. The constructor loads the banner config and wraps the ad in
 * a VungleAdWrapper. After load, a WebView search is started through the event tracker, first in
 * the banner view of a BannerAd and, when that finds nothing, in the ad object itself. The config
 * must be loaded before any search, since loadWebView reads it.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.vungle.ads.BannerAd;

import java.util.Collections;

import kotlin.Unit;

public class VungleBannerAd extends AdBase {

    public BannerConfig7 bannerConfig;

    public VungleBannerAd(AdNetworkParams adNetworkParams) {
        // Session reload is enabled here, and view state monitoring keeps its default of true.
        super(adNetworkParams, new FeatureFlowController(new FeaturesParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.VUNGLE,
                Collections.emptyList(), AdFormat.BANNER, adNetworkParams.getMediatorExtraData().getSdk(), adNetworkParams.getMediatorExtraData().getPlacementId(), new EmptyDataListener(), null)), true);
        loadBannerConfig();
        attachAdWithInfo(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, new DataEnricherHolder());
    }

    public final void loadBannerConfig() {
        bannerConfig = (BannerConfig7) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.VUNGLE, AdFormat.BANNER);
    }

    public final void loadWebView(Object adObject, WebViewCallback callback) {
        // Without a config, no search starts and the callback is never invoked.
        if (bannerConfig == null) {
            return;
        }
        // The search gets the session, plus this class and "onAdLoaded" as labels, and the
        // controller's ad params when a controller exists. A null callback is passed on as null;
        // otherwise the found object is cast to WebView before it is handed over.
        getEventTracker().start(new WebViewExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.VUNGLE_BANNER_WEBVIEW,
                adObject,
                bannerConfig.getWv().getMd(),
                adState, VungleBannerAd.class,
                "onAdLoaded",
                adController != null ? adController.getAdParams() : null,
                callback != null ? (view -> callback.onWebView((WebView) view)) : null));
    }

    public final Object getBannerView(Object ad) {
        // Both library classes are checked for loadability first. The method returns null when
        // either is missing or ad is not a BannerAd.
        return AdUtils.isClassLoadable("com.vungle.ads.BannerAd") && AdUtils.isClassLoadable("com.vungle.ads.BannerView") && ad instanceof BannerAd
                ? ((BannerAd) ad).getBannerView() : null;
    }


    @Override
    public void load() {
        // Only reloads the config; AdBase.load and its controller reset are not called.
        loadBannerConfig();
    }

    @Override
    public void attachAd(Object adRef, AdInstanceInfo mediatorExtraData) {
        adHandler = new VungleAdWrapper(adRef, null, mediatorExtraData, AdFormat.BANNER, new VungleAdData(AdFormat.BANNER), getEventDispatcher());
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        Object bannerView = getBannerView(ad);
        if (bannerView != null) {
            // Search the banner view first and fall back to the ad object when no WebView is found there
            loadWebView(bannerView, (view) -> {
                // The fallback search has no callback, so a second miss is not reported.
                if (view == null){
                    loadWebView(ad, null);
                }
                return Unit.INSTANCE;
            });
        }else {
            // With no banner view, the ad object is searched directly.
            loadWebView(ad, null);
        }
    }

    @Override
    public void setAdObject(Object ad) {
        super.setAdObject(ad);
    }

    @FunctionalInterface
    public interface WebViewCallback {
        /**
         * Returns Unit so a Kotlin lambda can implement it.
         */
        Unit onWebView(WebView webView);
    }
}
