/*
 * Controller for an InMobi banner. The constructor sets up a feature flow for BANNER with no
 * activity names, loads the InMobi banner adapter config, then attaches the ad wrapped in an
 * InMobiAdWrapper. When the ad loads, its object is searched asynchronously for a WebView, guided
 * by the adapter's webview config, and any WebView found is stored in the ad state.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

public class InMobiBannerAd extends AdBase {

    public AdMobBannerAd bannerAdapter;

    public InMobiBannerAd(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new FeatureFlowController(
                new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.INMOBI,
                        Collections.emptyList(),
                        AdFormat.BANNER,
                        adNetworkParams.getMediatorExtraData().getSdk(),
                        adNetworkParams.getMediatorExtraData().getPlacementId(),
                        new EmptyDataListener(),
                        null
                )
        ), false);

        // Loaded in the constructor, so bannerAdapter is already set when onAdLoaded reads its
        // webview config.
        loadBannerAdapter();
        attachAdWithInfo(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, new HtmlDataEnricher());
    }


    @Override
    public void attachAd(Object ad, AdInstanceInfo info) {
        try {
            // A failure while building the wrapper is logged and ignored, and adHandler keeps
            // whatever value it had before.
            adHandler = new InMobiAdWrapper(ad, info, (BaseAdInfo) getAdNetworkParams().getAd());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }

    }

    @Override
    public void load() {
        // Here load only reads the adapter config again from the registry.
        loadBannerAdapter();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // The search uses the md value the webview config gives for the mediator sdk and BANNER. A
        // WebView found inside the ad reaches adState through the callback.
        ReflectionSearch.findInstanceAsync(
                AdObjectType.INMOBI_BANNER_WEBVIEW,
                WebView.class,
                ad,
                bannerAdapter
                        .getWvConfig()
                        .getActualMd(adHandler.getMediatorSdk(), AdFormat.BANNER),
                webView -> adState.setWebView(webView)
        );
    }

    public final void loadBannerAdapter() {
        // The cast expects the registry to hold an AdMobBannerAd for InMobi banner; any other type
        // throws ClassCastException.
        bannerAdapter = (AdMobBannerAd) AdSdkManager2
                .getDefaultInstance()
                .getAdapterObject(AdSdk.INMOBI, AdFormat.BANNER);
    }


}
