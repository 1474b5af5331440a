/*
 * Sits between a rewarded video ad and the publisher's S2SRewardedVideoAdListener taken from
 * MediationParams. getAdObject and createAdObject both return externalListener. Each of its
 * callbacks forwards to listenerDelegate when one is set. Clicks, impressions and closes are first
 * shown to adNetworkHandler. When the tracked ad loads, a new FacebookRewardedAdapter replaces the
 * handler. show clears the delegate.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

public class FacebookRewardedAd3 extends AdUnitController<RewardedVideoAd> {

    public S2SRewardedVideoAdListener listenerDelegate;

    public FacebookRewardedAd3(MediationParams details) {
        super(details);
        // A listener of any other type makes this cast throw ClassCastException in the
        // constructor.
        this.listenerDelegate = (S2SRewardedVideoAdListener) details.getAdListener();
    }

    @Override
    public Object createAdObject() {
        return getAdObject();
    }

    @Override
    public Object getAdObject() {
        return externalListener;
    }

    /**
     * The placement id is read from the ad itself; the other two arguments do not affect the
     * result.
     */
    public AdInstanceInfo createAdInfo(RewardedVideoAd adRef, String sdkVendor, Object sdkBuild) {
        return new AdInstanceInfo(AdSdk.FACEBOOK, adRef, AdFormat.REWARDED, adRef.getPlacementId());
    }

    @Override
    public void startAd() {

    }

    @Override
    public void prepareAd() {

    }

    @Override
    public void stopAd() {

    }

    /**
     * Like any field initializer, this runs after the superclass constructor returns, so the field
     * is null while that constructor runs.
     */
    public final S2SRewardedVideoAdListener externalListener = new S2SRewardedVideoAdListener() {
        @Override
        public void onAdClicked(Ad adRef) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (listenerDelegate != null) {
                listenerDelegate.onAdClicked(adRef);
            }
        }

        // The impression hands the ad to the handler through setAdObject rather than as a separate
        // event.
        @Override
        public void onLoggingImpression(Ad adRef) {
            if (adNetworkHandler != null) {
                adNetworkHandler.setAdObject(adRef);
            }
            if (listenerDelegate != null) {
                listenerDelegate.onLoggingImpression(adRef);
            }
        }

        // Errors, completion and reward-server results reach only the delegate; the handler does
        // not see them.
        @Override
        public void onError(Ad ad, AdError adError) {
            if (listenerDelegate != null) {
                listenerDelegate.onError(ad, adError);
            }
        }

        // Only the ad held in adObjectRef, compared by identity, triggers restart and a new
        // handler built from that ad. Any other ad is only forwarded. restart runs before the old
        // handler is replaced.
        @Override
        public void onAdLoaded(Ad ad) {
            if (adObjectRef.get() == ad) {
                restart();
                adNetworkHandler = new FacebookRewardedAdapter(new AdNetworkParams(listenerHub, createAdInfo(adObjectRef.get(), null, null), adObjectRef.get(), eventDispatcher, ahListener, inAppBidding));
                adNetworkHandler.onAdLoaded(adObjectRef.get());
            }
            if (listenerDelegate != null) {
                listenerDelegate.onAdLoaded(ad);
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }
            if (listenerDelegate != null) {
                listenerDelegate.onRewardedVideoClosed();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (listenerDelegate != null) {
                listenerDelegate.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onRewardServerFailed() {
            if (listenerDelegate != null) {
                listenerDelegate.onRewardServerFailed();
            }
        }

        @Override
        public void onRewardServerSuccess() {
            if (listenerDelegate != null) {
                listenerDelegate.onRewardServerSuccess();
            }
        }
    };

    @Override
    public void show() {
        super.show();
        listenerDelegate = null;
    }
}
