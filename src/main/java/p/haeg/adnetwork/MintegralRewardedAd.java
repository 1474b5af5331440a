/*
 * Sits between a Mintegral rewarded video handler and the app's own listener. startAd finds the
 * app's RewardVideoListener inside the handler by reflection and keeps it, stopAd installs
 * videoListener on the handler, and show puts the app's listener back before showing.
 * videoListener passes each event on to the saved listener when there is one, and on load success
 * builds a new MintegralRewardedAd3 handler that then receives show, close and click events.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralRewardedAd extends AdUnitController<MBRewardVideoHandler> {
    public MintegralRewardedAd(MediationParams params) {
        super(params);
        this.refresh();
    }

    public RewardVideoListener rewardListener = null;

    @Override
    public void startAd() {
        // Cached reflection search, up to depth 3, for the listener the app set on the handler.
        rewardListener = ReflectionSearch.findInstanceCached(AdObjectType.MINTEGRAL_REWARDED_LISTENER_OBJECT, RewardVideoListener.class, adObjectRef.get(), 3);
    }

    @Override
    public void stopAd() {
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setRewardVideoListener(videoListener);
        }
    }

    @Override
    public void show() {
        if (adObjectRef != null && adObjectRef.get() != null) {
            // Restores the saved listener on the handler; the field is then cleared, so
            // videoListener forwards nothing until startAd finds a listener again.
            adObjectRef.get().setRewardVideoListener(rewardListener);
        }
        super.show();
        rewardListener = null;
    }

    @Override
    public Object createAdObject() {
        return null;
    }

    @Override
    public void prepareAd() {

    }

    /**
     * Records the handler with the rewarded format; onLoadSuccess passes null as the unit id.
     */
    public AdInstanceInfo createAdInfo(MBRewardVideoHandler ad, String adUnitId, Object customObj) {
        AdInstanceInfo adWrapper = new AdInstanceInfo(AdSdk.MINTEGRAL, ad, AdFormat.REWARDED);
        adWrapper.setAdUnitId(adUnitId);
        return adWrapper;
    }

    public final RewardVideoListener videoListener = new RewardVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            // restart runs before a new handler is built, so each successful load replaces the
            // previous network handler.
            restart();
            adNetworkHandler = new MintegralRewardedAd3(new AdNetworkParams(listenerHub, createAdInfo(adObjectRef.get(), null, null), adObjectRef.get(), eventDispatcher, ahListener, inAppBidding));
            adNetworkHandler.onAdLoaded(adObjectRef.get());
            if (rewardListener != null) {
                rewardListener.onLoadSuccess(ids);
            }
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            if (rewardListener != null) {
                rewardListener.onVideoLoadSuccess(ids);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String message) {
            if (rewardListener != null) {
                rewardListener.onVideoLoadFail(ids, message);
            }
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            if (adNetworkHandler != null) {
                // Gives the network handler the current handler object at show time, before the
                // app listener is told.
                adNetworkHandler.setAdObject(adObjectRef.get());
            }

            if (rewardListener != null) {
                rewardListener.onAdShow(ids);
            }
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }

            if (rewardListener != null) {
                rewardListener.onAdClose(ids, rewardInfo);
            }
        }

        @Override
        public void onShowFail(MBridgeIds ids, String message) {
            if (rewardListener != null) {
                rewardListener.onShowFail(ids, message);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (rewardListener != null) {
                rewardListener.onVideoAdClicked(ids);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            if (rewardListener != null) {
                rewardListener.onVideoComplete(ids);
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            if (rewardListener != null) {
                rewardListener.onEndcardShow(ids);
            }
        }
    };

}
