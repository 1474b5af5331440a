/*
 * Intercepts a Unity BannerView's callbacks and builds a UnityBannerAd handler when a banner
 * loads. startAd remembers the app's own listener and stopAd installs bannerListener. On load,
 * bannerListener restarts the controller, wraps the view in new AdNetworkParams and reports
 * onAdLoaded, then forwards each event to the saved listener. show puts the app's listener back
 * before the base show runs.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

public class UnityBannerAd2 extends AdUnitController<BannerView> {

    public BannerView.IListener listener = null;
    public UnityBannerAd2(MediationParams mediationParams) {
        super(mediationParams);
        refresh();
    }

    @Override
    public void startAd() {
        // Keeps the app's own listener so that bannerListener can forward callbacks to it (not its
        // own, set by stopAd before a release). This throws if the ad object is gone.
        if (adObjectRef.get().getListener() != bannerListener) listener = adObjectRef.get().getListener();
    }

    // routes the banner callbacks through the wrapping listener
    @Override
    public void stopAd(){
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setListener(bannerListener);
        }
    }

    @Override
    public Object createAdObject() {
        return null;
    }

    @Override
    public void prepareAd() {}

    public final BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            // restart runs before the new handler is created; a handler is built on every load and
            // replaces any earlier one.
            restart();
            adNetworkHandler = new UnityBannerAd(new AdNetworkParams(
                    listenerHub,
                    createAdInfo(bannerAdView, null, null),
                    bannerAdView,
                    eventDispatcher,
                    ahListener,
                    inAppBidding));

            adNetworkHandler.onAdLoaded(bannerAdView);
            if (listener != null) {
                listener.onBannerLoaded(bannerAdView);
            }
        }

        // Shown events are neither handled nor forwarded to the app's listener.
        @Override
        public void onBannerShown(BannerView bannerAdView) {

        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
            if (listener != null) {
                listener.onBannerClick(bannerAdView);
            }
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            if (listener != null){
                listener.onBannerFailedToLoad(bannerAdView, errorInfo);
            }
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
            if (listener != null){
                listener.onBannerLeftApplication(bannerAdView);
            }
        }
    };
    @Override
    public AdInstanceInfo createAdInfo(BannerView ad, String packageName, Object extra) {
        // packageName and extra are ignored; the placement ID comes from the banner view itself.
        return new AdInstanceInfo(
                AdSdk.UNITY,
                ad,
                AdFormat.BANNER,
                ad.getPlacementId());
    }


    @Override
    public void show() {
        if (adObjectRef != null && adObjectRef.get() != null) {
            // If startAd never saved a listener, this passes null to setListener, so later
            // callbacks reach no listener.
            adObjectRef.get().setListener(listener);
        }
        super.show();
    }
}
