/*
 * Wraps a Fyber interstitial in the AdUnitController lifecycle by supplying its own
 * InterstitialListener as the ad object. Each callback first does the controller's bookkeeping and
 * then forwards to the app's listener taken from the mediation params, when there is one.
 * onAvailable builds a fresh network handler for the loaded ad; show, click and hide then feed
 * that handler, and hide restarts the controller. prepareAd, startAd and stopAd do nothing, so all
 * work is driven by these callbacks.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.mibefen.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;

public class FyberInterstitialWrapper extends AdUnitController<FyberInterstitialAd> {

    public final InterstitialListener externalListener;

    public final InterstitialListener listener = new InterstitialListener() {
        @Override
        public void onAvailable(String placementId) {
            restart();
            // adObjectRef may hold null here; createAdInfo then gives a null placement id, which
            // the next line overwrites with the callback's id.
            AdInstanceInfo ad = createAdInfo((FyberInterstitialAd) adObjectRef.get(), null, null);
            ad.setAdUnitId(placementId);
            AdNetworkParams holder = new AdNetworkParams(listenerHub, ad, adObjectRef.get(), eventDispatcher, ahListener, inAppBidding);
            FyberInterstitialFactory factory = new FyberInterstitialFactory();
            // The factory may return null, and each later callback checks the handler for null
            // before using it.
            adNetworkHandler = factory.create(holder);
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdLoaded(adObjectRef.get());
            }
            if (externalListener != null) {
                externalListener.onAvailable(placementId);
            }
        }

        @Override
        public void onUnavailable(String placementId) {
            if (externalListener != null) {
                externalListener.onUnavailable(placementId);
            }
        }

        @Override
        public void onShow(String placementId, ImpressionData impressionData) {
            // The listener hub is marked disposed at display time, before the handler is given the
            // ad object again.
            listenerHub.markDisposed();
            if (adNetworkHandler != null) {
                adNetworkHandler.setAdObject(adObjectRef.get());
            }
            if (externalListener != null) {
                externalListener.onShow(placementId, impressionData);
            }
        }

        @Override
        public void onShowFailure(String placementId, ImpressionData impressionData) {
            if (externalListener != null) {
                externalListener.onShowFailure(placementId, impressionData);
            }
        }

        @Override
        public void onRequestStart(String s, String s1) {
            if (externalListener != null) {
                externalListener.onRequestStart(s, s1);
            }
        }

        @Override
        public void onClick(String placementId) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onClick(placementId);
            }
        }

        @Override
        public void onHide(String placementId) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }
            // Order: the handler learns of the close before restart is called and before the app's
            // listener hears of it.
            restart();
            if (externalListener != null) {
                externalListener.onHide(placementId);
            }
        }
    };

    public FyberInterstitialWrapper(MediationParams params) {
        super(params);
        // The cast throws ClassCastException if the params carry a listener of another type; a
        // null listener is allowed and skipped in each callback.
        externalListener = (InterstitialListener) params.getAdListener();
        refresh();
    }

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
        // Returns the internal listener as the ad object, so the controller works with these
        // callbacks rather than an ad instance.
        return listener;
    }

    @Override
    public AdInstanceInfo createAdInfo(FyberInterstitialAd ad, String adUnitId, Object adRef) {
        // A null ad gives a null placement id; adUnitId and adRef are not used.
        String placementId = ad != null ? ad.getPlacementId() : null;
        return new AdInstanceInfo(AdSdk.FYBER, ad, AdFormat.INTERSTITIAL, placementId);
    }
}
