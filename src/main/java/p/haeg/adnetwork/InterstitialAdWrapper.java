/*
 * Wraps a Facebook InterstitialAd for monitoring by handing out its own listener, fbListener, in
 * place of the ad object. When the tracked ad loads, the listener builds a
 * FacebookInterstitialWrapper handler and routes later dismiss, display and click events to it.
 * Every callback is then passed on to the publisher's own listener when one was supplied. The
 * handler stays null until a matching load, so earlier events only reach the publisher. The
 * prepare, start and stop hooks do nothing, so all work happens inside the listener callbacks.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;

public class InterstitialAdWrapper extends AdUnitController<InterstitialAd> {

    public final AHListener ahListener;
    public final InterstitialAdExtendedListener externalListener;

    public InterstitialAdWrapper(MediationParams mediationParams) {
        super(mediationParams);
        this.ahListener = mediationParams.getPublisherEvents();
        // A null listener passes the cast and is skipped by the null checks, but a listener of any
        // other type throws ClassCastException here.
        this.externalListener = (InterstitialAdExtendedListener) mediationParams.getAdListener();
    }

    /**
     * Each callback reads ahListener and externalListener when it runs, so they are already set
     * even though this initializer runs before the constructor body assigns them.
     */
    public final InterstitialAdExtendedListener fbListener = new InterstitialAdExtendedListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            // Identity check: a load from any other ad using this listener builds no handler but
            // is still forwarded.
            if (adObjectRef.get() == ad) {
                restart();
                // restart() runs first, then a new handler replaces any previous one and receives
                // the loaded ad straight away.
                adNetworkHandler = new FacebookInterstitialWrapper(new AdNetworkParams(listenerHub, createAdInfo(adObjectRef.get(), null, null), adObjectRef.get(), eventDispatcher, ahListener, inAppBidding));
                adNetworkHandler.onAdLoaded(adObjectRef.get());
            }
            if (externalListener != null) {
                externalListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (externalListener != null) {
                externalListener.onError(ad, adError);
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // A dismiss before a matching load has no handler and only reaches the publisher.
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }
            if (externalListener != null) {
                externalListener.onInterstitialDismissed(ad);
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // The hub is marked disposed first, then the handler receives the ad object that was
            // actually shown.
            listenerHub.markDisposed();
            if (adNetworkHandler != null) {
                adNetworkHandler.setAdObject(ad);
            }
            if (externalListener != null) {
                externalListener.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (externalListener != null) {
                externalListener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onInterstitialActivityDestroyed() {
            if (externalListener != null) {
                externalListener.onInterstitialActivityDestroyed();
            }
        }

        @Override
        public void onRewardedAdCompleted() {
            if (externalListener != null) {
                externalListener.onRewardedAdCompleted();
            }
        }

        @Override
        public void onRewardedAdServerSucceeded() {
            if (externalListener != null) {
                externalListener.onRewardedAdServerSucceeded();
            }
        }

        @Override
        public void onRewardedAdServerFailed() {
            if (externalListener != null) {
                externalListener.onRewardedAdServerFailed();
            }
        }
    };

    @Override
    public void prepareAd() {
        // no-op
    }

    @Override
    public void startAd() {
        // no-op
    }

    /**
     * Only adObject is used, and it must be non-null because its placement id is read; adView and
     * bannerView are ignored.
     */
    public AdInstanceInfo createAdInfo(InterstitialAd adObject, String adView, Object bannerView) {
        return new AdInstanceInfo(AdSdk.FACEBOOK, adObject, AdFormat.INTERSTITIAL, adObject.getPlacementId());
    }

    @Override
    public Object getAdObject() {
        // Returns the listener rather than an InterstitialAd, so createAdObject yields the same
        // listener.
        return fbListener;
    }

    @Override
    public void stopAd() {
        // no-op
    }

    @Override
    public Object createAdObject() {
        return getAdObject();
    }
}
