/*
 * Wraps an AdColony banner load so that each event the ad view reports reaches both an internal
 * ad-network handler and the listener that came in with the mediation params. The constructor
 * saves that listener and calls refresh(), and createAdObject hands back adViewListener, the
 * interceptor. When a request fills, a new AdColonyBannerAdapter is built for that ad view and
 * kept in adNetworkHandler, so a later close can stop it. startAd, stopAd and prepareAd do nothing
 * here.
 */
package p.haeg.adnetwork;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;

public class AdColonyBannerAdapter2 extends AdUnitController<AdColonyBannerWrapper> {
    /**
     * Interceptor: each callback does its own work first, then passes the same event on to
     * zoneListener when one was given.
     */
    public final AdColonyAdViewListener adViewListener = new AdColonyAdViewListener() {

        @Override
        public void onClicked(AdColonyAdView ad) {
            super.onClicked(ad);
            if (zoneListener != null) {
                zoneListener.onClicked(ad);
            }
        }

        @Override
        public void onClosed(AdColonyAdView ad) {
            super.onClosed(ad);
            // Before any fill adNetworkHandler can still be null, and then only the forward runs.
            if (adNetworkHandler != null) {
                adNetworkHandler.onStop();
            }
            if (zoneListener != null) {
                zoneListener.onClosed(ad);
            }
        }

        @Override
        public void onLeftApplication(AdColonyAdView ad) {
            super.onLeftApplication(ad);
            if (zoneListener != null) {
                zoneListener.onLeftApplication(ad);
            }
        }

        @Override
        public void onOpened(AdColonyAdView ad) {
            super.onOpened(ad);
            if (zoneListener != null) {
                zoneListener.onOpened(ad);
            }
        }

        @Override
        public void onRequestFilled(AdColonyAdView adColonyAdView) {
            // The view must be stored in the wrapper before createAdInfo runs, because
            // createAdInfo reads the zone id from that view.
            adObjectRef.get().setAdColonyAdView(adColonyAdView);
            restart();

            AdInstanceInfo adInstanceInfo = createAdInfo(adObjectRef.get(), null, null);

            AdNetworkParams adNetworkParams = new AdNetworkParams(listenerHub, adInstanceInfo, adColonyAdView, eventDispatcher, ahListener, inAppBidding);
            adNetworkParams.setContainer(adObjectRef.get().getContainer());
            // A new handler is built on every fill and replaces the one from any earlier fill.
            AdColonyBannerAdapter adColonyBannerAdapter = new AdColonyBannerAdapter(adNetworkParams);
            adNetworkHandler = adColonyBannerAdapter;

            if (adNetworkHandler != null) {
                adNetworkHandler.onAdLoaded(adColonyAdView);
            }
            if (zoneListener != null) {
                zoneListener.onRequestFilled(adColonyAdView);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (zoneListener != null) {
                zoneListener.onRequestNotFilled(zone);
            }
        }
    };
    public final AdColonyAdViewListener zoneListener;

    public AdColonyBannerAdapter2(MediationParams mediationParams) {
        super(mediationParams);
        // The cast expects the params' listener to be an AdColonyAdViewListener, and another type
        // fails here with ClassCastException. A null listener turns forwarding off, because every
        // forward checks for null.
        this.zoneListener = (AdColonyAdViewListener) mediationParams.getAdListener();
        refresh();
    }

    @Override
    public Object createAdObject() {
        return adViewListener;
    }

    @Override
    public AdInstanceInfo createAdInfo(AdColonyBannerWrapper adObject, String partnerId, Object ad) {
        // The partner id and ad arguments are ignored. The zone id comes from the wrapper's ad
        // view, so this only works after onRequestFilled has stored that view.
        return new AdInstanceInfo(AdSdk.ADCOLONY, adObject.getContainer(), AdFormat.BANNER, adObject.getAdColonyAdView().getZoneId());
    }

    @Override
    public void startAd() {
        // no-op
    }

    @Override
    public void stopAd() {
        // no-op
    }

    @Override
    public void prepareAd() {
        // no-op
    }
}
