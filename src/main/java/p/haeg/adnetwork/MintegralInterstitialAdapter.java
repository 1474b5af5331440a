/*
 * Sits between a Mintegral interstitial video handler and the app's listener. startAd uses a
 * cached reflective search to find the listener already set on the handler. stopAd then swaps in
 * internalListener, which forwards each callback to that listener. On a successful load,
 * internalListener also wraps the handler in a new AdSessionHolder so later show, click and close
 * events reach it. show puts the app's listener back and drops this object's reference to it.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralInterstitialAdapter extends AdUnitController<MBInterstitialVideoHandler> {
    public InterstitialVideoListener listener = null;

    public MintegralInterstitialAdapter(MediationParams mediationParams) {
        super(mediationParams);
        refresh();
    }

    @Override
    public void startAd() {
        // The search may find nothing; every forwarding callback checks the listener for null.
        listener = ReflectionSearch.findInstanceCached(AdObjectType.MINTEGRAL_INTERSTITIAL_OLD_LISTENER_OBJECT
                , InterstitialVideoListener.class
                , adObjectRef.get()
                , 3
        );
    }

    @Override
    public void stopAd() {
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setInterstitialVideoListener(internalListener);
        }
    }

    @Override
    public void show() {
        if (adObjectRef != null && adObjectRef.get() != null) {
            // The app's listener is restored before the base show runs. The reference is cleared
            // afterwards so this object no longer holds it.
            adObjectRef.get().setInterstitialVideoListener(listener);
        }
        super.show();
        this.listener = null;
    }

    @Override
    public void prepareAd() {
    }

    @Override
    public Object createAdObject() {
        // No ad object is created here; load events arrive through internalListener instead.
        return null;
    }

    public final InterstitialVideoListener internalListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            // Each successful load replaces adNetworkHandler with a new session holder, and the
            // holder is marked loaded before the app hears onLoadSuccess.
            restart();
            // Wrap the loaded handler so the ad can be tracked
            adNetworkHandler = new AdSessionHolder(new AdNetworkParams(listenerHub,
                    createAdInfo(adObjectRef.get(), null, null),
                    adObjectRef.get(), eventDispatcher, ahListener, inAppBidding));
            adNetworkHandler.onAdLoaded(adObjectRef.get());
            if (listener != null) {
                listener.onLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
            if (listener != null) {
                listener.onVideoLoadFail(mBridgeIds, s);
            }
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            if (listener != null) {
                listener.onVideoLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            if (listener != null) {
                listener.onShowFail(mBridgeIds, s);
            }
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            if (adNetworkHandler != null) {
                // On show, the adapter receives the MBridgeIds value rather than the handler as
                // its ad object.
                adNetworkHandler.setAdObject(mBridgeIds);
            }
            if (listener != null) {
                listener.onAdShow(mBridgeIds);
            }
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }
            if (listener != null) {
                listener.onAdClose(mBridgeIds, rewardInfo);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (listener != null) {
                listener.onVideoAdClicked(mBridgeIds);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            if (listener != null) {
                listener.onVideoComplete(mBridgeIds);
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            if (listener != null) {
                listener.onEndcardShow(mBridgeIds);
            }
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            if (listener != null) {
                listener.onAdCloseWithIVReward(mBridgeIds, rewardInfo);
            }
        }
    };

    public AdInstanceInfo createAdInfo(MBInterstitialVideoHandler mbInterstitialVideoHandler,
                                      String formatsData, Object data) {
        // The adUnitId given to the constructor is then replaced by formatsData, which
        // onLoadSuccess passes as null.
        AdInstanceInfo adInfo = new AdInstanceInfo(AdSdk.MINTEGRAL, mbInterstitialVideoHandler, AdFormat.INTERSTITIAL, adUnitId);
        adInfo.setAdUnitId(formatsData);
        return adInfo;
    }
}
