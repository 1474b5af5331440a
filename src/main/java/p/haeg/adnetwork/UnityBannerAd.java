/*
 * Handles a banner from AdSdk.UNITY. The constructor loads the banner config and wraps the ad in a
 * BannerAdWrapper. After load, the ad's WebView is found asynchronously, given to the session, and
 * the collected URLs are checked for blocked keywords.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

public class UnityBannerAd extends AdBase {

    public BannerConfig bannerConfig;

    public UnityBannerAd(AdNetworkParams adNetworkParams) {
        // Session reload is disabled; view state monitoring keeps its default of true.
        super(adNetworkParams, new FeatureFlowController(new FeaturesParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.UNITY,
                Collections.emptyList(), AdFormat.BANNER, adNetworkParams.getMediatorExtraData().getSdk(), adNetworkParams.getMediatorExtraData().getPlacementId(), new EmptyDataListener(), null)), false);
        // Must come before attachAdWithInfo, because attachAd passes bannerConfig to the wrapper.
        loadBannerConfig();
        attachAdWithInfo(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, new HtmlDataEnricher());
    }

    public final void loadBannerConfig() {
        bannerConfig = (BannerConfig) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.UNITY, AdFormat.BANNER);
    }

    @Override
    public void load() {
        // Overrides AdBase.load without calling it, so adController is not reset here.
        loadBannerConfig();
    }

    @Override
    public void attachAd(Object adRef, AdInstanceInfo mediatorExtraData) {
        adHandler = new BannerAdWrapper(adRef, mediatorExtraData, bannerConfig);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // URLs are collected only once the banner's WebView has been found
        ReflectionSearch.findInstanceAsync(AdObjectType.UNITY_BANNER_WEBVIEW, WebView.class, ad, bannerConfig.getWvConfig().getActualMd(adHandler.getMediatorSdk(), AdFormat.BANNER), view -> {
            // The session gets the WebView before URL collection starts.
            adState.setWebView(view);
            // Collected URLs are checked through containsBlockedKeywords.
            UrlCollector.collectUrlsAsync(ad, bannerConfig.getUrlsConfig().getActualMd(adHandler.getMediatorSdk(), AdFormat.BANNER), this::containsBlockedKeywords);
        });
    }
}
