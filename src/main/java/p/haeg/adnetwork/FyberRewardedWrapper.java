/*
 * Sits between a Fyber rewarded ad and the app's RewardedListener: the inner listener returned
 * from createAdObject receives Fyber's callbacks, does its own bookkeeping, then forwards the same
 * call to the app listener taken from the mediation params. On onAvailable it restarts, builds
 * fresh AdInstanceInfo and a handler from FyberRewardedAdapterFactory, and stores that handler in
 * secondaryAd, which the show, click and hide callbacks then use. startAd, stopAd and prepareAd do
 * nothing, so the callbacks drive all the work.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

public class FyberRewardedWrapper extends AdUnitController<FyberRewardedAd> {
    /**
     * The app's listener; each forward checks it for null, so the wrapper runs without one.
     */
    public final RewardedListener rewardedListener;
    /**
     * The handler built on the latest onAvailable; null until the first one arrives.
     */
    public AdController secondaryAd;
    /**
     * A field initializer, so this listener exists before the constructor calls refresh().
     */
    public final RewardedListener listener = new RewardedListener() {
        @Override
        public void onAvailable(String str) {
            FyberRewardedWrapper.this.restart();
            FyberRewardedWrapper fyberRewardedWrapper = FyberRewardedWrapper.this;
            // The ad unit id passed is null, so the new instance info carries only the ad's
            // placement id and the auction id set next.
            AdInstanceInfo createAdInfo = fyberRewardedWrapper.createAdInfo((FyberRewardedAd) fyberRewardedWrapper.adObjectRef.get(), null, null);
            createAdInfo.setAuctionId(str);
            FyberRewardedWrapper fyberRewardedWrapper2 = FyberRewardedWrapper.this;
            // The handler is built from the base's current listener hub, ad object, dispatcher and
            // bidding state, right after restart.
            fyberRewardedWrapper2.adNetworkHandler = new FyberRewardedAdapterFactory().create(new AdNetworkParams(fyberRewardedWrapper2.listenerHub, createAdInfo, FyberRewardedWrapper.this.adObjectRef.get(), FyberRewardedWrapper.this.eventDispatcher, FyberRewardedWrapper.this.ahListener, FyberRewardedWrapper.this.inAppBidding));
            // secondaryAd and adNetworkHandler share one handler from here; a null factory result
            // leaves secondaryAd null and the show, click and hide hooks skip it.
            FyberRewardedWrapper.this.secondaryAd = FyberRewardedWrapper.this.adNetworkHandler;
            if (FyberRewardedWrapper.this.adNetworkHandler != null) {
                FyberRewardedWrapper.this.adNetworkHandler.onAdLoaded(FyberRewardedWrapper.this.adObjectRef.get());
            }
            if (FyberRewardedWrapper.this.rewardedListener != null) {
                FyberRewardedWrapper.this.rewardedListener.onAvailable(str);
            }
        }

        @Override
        public void onUnavailable(String str) {
            if (FyberRewardedWrapper.this.rewardedListener != null) {
                FyberRewardedWrapper.this.rewardedListener.onUnavailable(str);
            }
        }

        @Override
        public void onShow(String str, ImpressionData impressionData) {
            // The listener hub is marked disposed before the handler is detached and before the
            // app hears of the show.
            FyberRewardedWrapper.this.listenerHub.markDisposed();
            // Detach the ad object from the handler once the ad is on screen
            AdUtils.runSafely(new Runnable() {
                @Override
                public void run() {
                    if (FyberRewardedWrapper.this.secondaryAd != null) {
                        FyberRewardedWrapper.this.secondaryAd.setAdObject(null);
                    }
                }
            });
            if (FyberRewardedWrapper.this.rewardedListener != null) {
                FyberRewardedWrapper.this.rewardedListener.onShow(str, impressionData);
            }
        }

        @Override
        public void onShowFailure(String str, ImpressionData impressionData) {
            if (FyberRewardedWrapper.this.rewardedListener != null) {
                FyberRewardedWrapper.this.rewardedListener.onShowFailure(str, impressionData);
            }
        }

        @Override
        public void onClick(String str) {
            // Click and hide reach the handler before the app listener, and the handler part is
            // skipped if no ad has become available yet.
            if (FyberRewardedWrapper.this.secondaryAd != null) {
                FyberRewardedWrapper.this.secondaryAd.onAdClicked();
            }
            if (FyberRewardedWrapper.this.rewardedListener != null) {
                FyberRewardedWrapper.this.rewardedListener.onClick(str);
            }
        }

        @Override
        public void onCompletion(String str, boolean z) {
            if (FyberRewardedWrapper.this.rewardedListener != null) {
                FyberRewardedWrapper.this.rewardedListener.onCompletion(str, z);
            }
        }

        @Override
        public void onRequestStart(String str, String str2) {
            if (FyberRewardedWrapper.this.rewardedListener != null) {
                FyberRewardedWrapper.this.rewardedListener.onRequestStart(str, str2);
            }
        }

        @Override
        public void onHide(String str) {
            if (FyberRewardedWrapper.this.secondaryAd != null) {
                FyberRewardedWrapper.this.secondaryAd.onAdClosed();
            }
            if (FyberRewardedWrapper.this.rewardedListener != null) {
                FyberRewardedWrapper.this.rewardedListener.onHide(str);
            }
        }
    };

    public FyberRewardedWrapper(MediationParams mediationParams) {
        super(mediationParams);
        // The params' ad listener must be a RewardedListener, or this cast throws.
        this.rewardedListener = (RewardedListener) mediationParams.getAdListener();
        refresh();
    }

    @Override
    public Object createAdObject() {
        return this.listener;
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

    public AdInstanceInfo createAdInfo(FyberRewardedAd fyberRewardedAd, String str, Object obj) {
        // fyberRewardedAd must be non-null since its placement id is read here; str becomes the ad
        // unit id.
        AdInstanceInfo adInstanceInfo = new AdInstanceInfo(AdSdk.FYBER, fyberRewardedAd, AdFormat.REWARDED, fyberRewardedAd.getPlacementId());
        adInstanceInfo.setAdUnitId(str);
        return adInstanceInfo;
    }
}
