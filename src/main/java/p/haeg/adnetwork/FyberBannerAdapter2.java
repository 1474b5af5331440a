/*
 * Stands between a Fyber banner and the app's own BannerListener. The controller's ad object is
 * its own listener, so the banner reports here, and each callback updates the engine before
 * passing the same call on. On load it restarts, builds fresh instance info for the container, and
 * asks the factory for a new request and adapter. Show and click then go to whichever adapter the
 * latest load produced. Before any successful load they reach only the app's listener.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.mibefen.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;

/**
 * Tracks a Fyber banner, shown in the app's FyberBannerWrapper container, by acting as its banner
 * listener. Each callback updates internal handling first and is then forwarded to the app's own
 * listener.
 */
public class FyberBannerAdapter2 extends AdUnitController<FyberBannerWrapper> {

    /**
     * May be null; every callback checks it before forwarding.
     */
    public final BannerListener externalListener;

    /**
     * Created once with the object, so createAdObject hands out the same listener instance every
     * time.
     */
    public final BannerListener listener = new BannerListener() {
        @Override
        public void onLoad(String placementId) {
            // Each load restarts the controller and builds the banner's inspector for the
            // container, which now holds the loaded banner.
            restart();
            // The container is read from the weak reference at this moment and may be null if it
            // has been collected.
            AdInstanceInfo ad = createAdInfo((FyberBannerWrapper) adObjectRef.get(), placementId, null);
            ad.setSdkVendor(AdSdk.FYBER);
            currentRequest = AdNetworkAdapterFactory.INSTANCE.createAdapter(createRequest(adObjectRef.get(), ad, placementId));
            // When handleNoRequest returns true, no adapter is taken from this request and none is
            // told of the load.
            if (!handleNoRequest(currentRequest, AdFormat.BANNER)) {
                adNetworkHandler = currentRequest.getAdapter();
                if (adNetworkHandler != null) {
                    // The adapter receives the request's ad object, not the container.
                    adNetworkHandler.onAdLoaded(currentRequest.getAdObject());
                }
            }
            // The app's listener hears of the load in every case, after the engine's own work.
            if (externalListener != null) {
                externalListener.onLoad(placementId);
            }
        }

        @Override
        public void onShow(String placementId, ImpressionData impressionData) {
            if (adNetworkHandler != null) {
                // Passes the current container, which may be null once collected.
                adNetworkHandler.setAdObject(adObjectRef.get());
            }
            if (externalListener != null) {
                externalListener.onShow(placementId, impressionData);
            }
        }

        @Override
        public void onClick(String placementId) {
            // Clicks before any successful load reach only the app.
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onClick(placementId);
            }
        }

        @Override
        public void onRequestStart(String placementId, String requestId) {
            // Request starts are only forwarded; the engine does nothing with them.
            if (externalListener != null) {
                externalListener.onRequestStart(placementId, requestId);
            }
        }
    };

    public FyberBannerAdapter2(MediationParams params) {
        super(params);
        // BannerAdFactory has checked that the app's listener is there; the cast throws if it is
        // not a BannerListener.
        externalListener = (BannerListener) params.getAdListener();
        // Called last in the constructor, once the app's listener is in place.
        refresh();
    }

    /**
     * Does nothing; the banner is followed through the listener callbacks instead.
     */
    @Override
    public void prepareAd() {

    }

    @Override
    public void startAd() {

    }

    @Override
    public void stopAd() {

    }

    @Override
    public Object createAdObject() {
        // The listener itself is the object handed out, so the banner's callbacks arrive here.
        return listener;
    }

    @Override
    public AdInstanceInfo createAdInfo(FyberBannerWrapper container, String placementId, Object extra) {
        // The extra argument is ignored.
        return new AdInstanceInfo(AdSdk.FYBER, container, AdFormat.BANNER, placementId);
    }
}
