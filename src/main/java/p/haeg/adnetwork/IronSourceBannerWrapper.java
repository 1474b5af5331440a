/*
 * Wraps an ironSource banner delivered through a mediation layer. The constructor builds a BANNER
 * feature flow from the holder's event bus, scope and mediator data, fetches the shared
 * BannerAdNetworkDetails, and attaches the held ad. When the ad loads, a value read from those
 * details for the mediator SDK is passed to an asynchronous reflective search for the banner's
 * WebView, and any WebView found is stored in adState.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

public class IronSourceBannerWrapper extends AdBase {
    public BannerAdNetworkDetails bannerController;

    public IronSourceBannerWrapper(AdNetworkParams holder) {
        super(holder, new FeatureFlowController(
                new FeaturesParams(holder.getEventBus(), holder.getScope(),
                        AdSdk.IRONSOURCE, Collections.emptyList(),
                        AdFormat.BANNER, holder.getMediatorExtraData().getSdk(),
                        holder.getMediatorExtraData().getPlacementId(),
                        new EmptyDataListener(), null)), false);
        // Filled before the ad is attached, so bannerController is already set when onAdLoaded
        // dereferences it.
        loadBannerController();
        attachAdWithInfo(holder.getAdRef(), holder.getMediatorExtraData(), null, new HtmlDataEnricher());
    }

    @Override
    public void attachAd(Object ad, AdInstanceInfo instance) {
        // Any failure, such as the held ad not being a BaseAdInfo, is logged and leaves adHandler
        // unchanged.
        try {
            BaseAdInfo adInfo = (BaseAdInfo) getAdNetworkParams().getAd();
            this.adHandler = new BannerAdWrapper3(ad, instance, adInfo, getAdNetworkParams().isActive());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public void load() {
        loadBannerController();
    }


    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // md is looked up for the handler's mediator SDK and the BANNER format and is passed on to
        // the WebView search.
        int md = bannerController.getNetworkDetails().getActualMd(adHandler.getMediatorSdk(), AdFormat.BANNER);

        ReflectionSearch.findInstanceAsync(AdObjectType.IRONSOURCE_BANNER_WEBVIEW, WebView.class, ad, md, (objectRef) -> {
            adState.setWebView(objectRef);
        });
    }

    public final void loadBannerController() {
        // Casts whatever adapter object is registered for ironSource banners, so a different type
        // there throws a ClassCastException.
        bannerController = (BannerAdNetworkDetails) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.IRONSOURCE, AdFormat.BANNER);
    }

}
