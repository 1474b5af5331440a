/*
 * Adapts AdColony interstitial callbacks for the SDK. The listener handed out by createAdObject
 * does its own bookkeeping on each event, then forwards the same event to the publisher's listener
 * taken from the mediation params. Opening an ad restarts the controller and builds a fresh
 * handler around the shown ad. Clicks and closes are reported to that handler, and closing also
 * stops it.
 */
package p.haeg.adnetwork;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class AdColonyInterstitialAdapter extends AdUnitController<AdColonyInterstitialWrapper> {

    /**
     * Publisher's own listener, read from the mediation params. It may be null, so every forward
     * below is guarded.
     */
    public final AdColonyInterstitialListener delegateListener;

    public AdColonyInterstitialAdapter(MediationParams mediationParams) {
        super(mediationParams);
        // The cast expects the params to carry an AdColonyInterstitialListener; a non-null value
        // of any other type throws ClassCastException here.
        this.delegateListener = (AdColonyInterstitialListener) mediationParams.getAdListener();
        // Field initializers run right after super returns, so both listener and delegateListener
        // are already set when refresh() runs.
        refresh();
    }

    @Override
    public void startAd() {
    }

    @Override
    public void stopAd() {
    }

    @Override
    public void prepareAd() {
    }

    /**
     * Each callback calls the base listener first, then does any handler work, and forwards to
     * delegateListener last, so the SDK records the event before the publisher sees it.
     */
    public final AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {

        @Override
        public void onAudioStarted(AdColonyInterstitial ad) {
            super.onAudioStarted(ad);


            if (delegateListener != null) {
                delegateListener.onAudioStarted(ad);
            }
        }

        @Override
        public void onAudioStopped(AdColonyInterstitial ad) {
            super.onAudioStopped(ad);


            if (delegateListener != null) {
                delegateListener.onAudioStopped(ad);
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            // The handler exists only once onOpened has built it, so a click before that is
            // forwarded to the publisher but not recorded.
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }

            if (delegateListener != null) {
                delegateListener.onClicked(ad);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
                // Closing reports the close and then stops the handler. The handler object is
                // kept, and the next onOpened replaces it.
                adNetworkHandler.onStop();
            }

            if (delegateListener != null) {
                delegateListener.onClosed(ad);
            }
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);


            if (delegateListener != null) {
                delegateListener.onExpiring(ad);
            }
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
            super.onIAPEvent(ad, product_id, engagement_type);


            if (delegateListener != null) {
                delegateListener.onIAPEvent(ad, product_id, engagement_type);
            }
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);


            if (delegateListener != null) {
                delegateListener.onLeftApplication(ad);
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            // Each opening restarts the controller and replaces adNetworkHandler with a new
            // wrapper built from the current ad reference, so handler state from an earlier
            // showing is not reused.
            restart();

            adNetworkHandler = new AdColonyInterstitialWrapper2(
                    new AdNetworkParams(
                            listenerHub,
                            createAdInfo(adObjectRef.get(), null, null),
                            ad,
                            eventDispatcher,
                            ahListener,
                            inAppBidding
                    )
            );
            adNetworkHandler.setAdObject(ad);

            if (delegateListener != null) {
                delegateListener.onOpened(ad);
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {

            if (delegateListener != null) {
                delegateListener.onRequestFilled(ad);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);


            if (delegateListener != null) {
                delegateListener.onRequestNotFilled(zone);
            }
        }
    };

    @Override
    public Object createAdObject() {
        // Returns the forwarding listener rather than an ad, so whatever registers this object
        // with AdColony receives the callbacks above.
        return listener;
    }

    /**
     * Describes the ad as an AdColony interstitial for the handler built in onOpened.
     */
    public AdInstanceInfo createAdInfo(AdColonyInterstitialWrapper ad, String unitId, Object data) {
        return new AdInstanceInfo(AdSdk.ADCOLONY, ad, AdFormat.INTERSTITIAL);
    }
}
