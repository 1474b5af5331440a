/*
 * Verifies Google Ad Manager banners through the shared AdBase flow. The constructor builds a
 * feature controller for GAM banners, fetches the banner config, then attaches the ad. attachAd
 * wraps the ad object in a BannerAdWrapper4 that uses that config, and onAdLoaded searches the
 * loaded ad asynchronously for its WebView and stores the result in adState.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

public class GamBannerAd extends AdBase {

    public GamBannerConfig bannerApi;

    public GamBannerAd(AdNetworkParams adHolder) {
        // No activities are watched, and data events go to an EmptyDataListener.
        super(adHolder, new FeatureFlowController(
                new FeaturesParams(
                        adHolder.getEventBus(),
                        adHolder.getScope(),
                        AdSdk.GAM,
                        Collections.emptyList(),
                        AdFormat.BANNER,
                        adHolder.getMediatorExtraData().getSdk(),
                        adHolder.getMediatorExtraData().getPlacementId(),
                        new EmptyDataListener(),
                        null)), false);
        // Fetched before attaching the ad because attachAd passes bannerApi to the wrapper it
        // builds.
        initBannerApi();
        attachAdWithInfo(adHolder.getAdRef(), adHolder.getMediatorExtraData(),
                null, new HtmlDataEnricher());
    }

    @Override
    public void attachAd(Object adObject, AdInstanceInfo adInstanceInfo) {
        try {
            adHandler = new BannerAdWrapper4(
                    adObject,
                    adInstanceInfo,
                    bannerApi,
                    (BaseAdInfo) getAdNetworkParams().getAd(),
                    getAdNetworkParams().getAd() != null);
        } catch (Exception e) {
            // On failure, adHandler keeps its previous value and the exception is only logged as
            // ignored.
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public void load() {
        // load only refetches the banner config.
        initBannerApi();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);

        ReflectionSearch.findInstanceAsync(
                AdObjectType.GAM_BANNER_WEBVIEW,
                WebView.class,
                adObject,
                bannerApi.getWvConfig().getActualMd(adHandler.getMediatorSdk(), AdFormat.BANNER),
                webView -> adState.setWebView(webView)
        );
    }

    public final void initBannerApi() {
        bannerApi = (GamBannerConfig) AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.GAM, AdFormat.BANNER);
    }
}
