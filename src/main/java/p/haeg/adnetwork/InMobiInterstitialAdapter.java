/*
 * Sits between an InMobi interstitial and the listener the app set on it. startAd finds the app's
 * listener on the ad object by reflection and keeps it in userListener. stopAd then puts
 * adEventListener on the ad, so events pass through this class first and are forwarded to
 * userListener when one was found. A successful load builds a handler through
 * AdNetworkAdapterFactory, and display, click and dismiss events go to that handler. show() puts
 * the app's listener back on the ad, shows the ad, and then drops the reference.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMobiInterstitialAdapter extends AdUnitController<InMobiInterstitial> {

    public InterstitialAdEventListener userListener = null;

    public final InterstitialAdEventListener adEventListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
            // restart() resets this controller before a handler is built for the new load.
            restart();

            String bidderName;
            // The bidder name is the bid info's "buyerName", or the InMobi name when that field is
            // absent. Without bid info it is always the InMobi name.
            if (info.getBidInfo() != null){
                bidderName = info.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName());
            }
            else {
                bidderName = AdSdk.INMOBI.getName();
            }
            // The info carries the placement id from createAdInfo, and then the creative id from
            // the metadata replaces its unit id.
            AdInstanceInfo adInstanceInfo = createAdInfo(adObjectRef.get(), null, null);
            adInstanceInfo.setAdUnitId(info.getCreativeID());
            adInstanceInfo.setSdkVendor(AdSdk.INMOBI);

            BaseAdapter adapter = AdNetworkAdapterFactory.INSTANCE
                    .createAdapter(createRequest(adObjectRef.get(), adInstanceInfo, bidderName));

            // Stops here when the factory gave no usable adapter; the app's listener is still told
            // of this onAdLoadSucceeded.
            if (handleNoRequest(adapter, AdFormat.REWARDED)) {
                if (userListener != null) {
                    userListener.onAdLoadSucceeded(inMobiInterstitial, info);
                }
                return;
            }

            // The handler is replaced on every successful load.
            adNetworkHandler = adapter.getAdapter();

            if (adNetworkHandler != null) {
                adNetworkHandler.onAdLoaded(adapter.getAdObject());
            }
            if (userListener != null) {
                userListener.onAdLoadSucceeded(inMobiInterstitial, info);
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (userListener != null) {
                userListener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
            // On display the listener hub is marked disposed, and the handler gets the current ad
            // object.
            listenerHub.markDisposed();
            if (adNetworkHandler != null) {
                adNetworkHandler.setAdObject(adObjectRef.get());
            }
            if (userListener != null) {
                userListener.onAdDisplayed(inMobiInterstitial, info);
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            if (userListener != null) {
                userListener.onAdDisplayFailed(inMobiInterstitial);
            }
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            if (userListener != null) {
                userListener.onAdWillDisplay(inMobiInterstitial);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {
            super.onRequestPayloadCreated(bytes);
            if (userListener != null) {
                userListener.onRequestPayloadCreated(bytes);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            if (userListener != null) {
                userListener.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            }
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (userListener != null) {
                userListener.onRewardsUnlocked(inMobiInterstitial, map);
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            // The handler hears the close before it is stopped.
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
                adNetworkHandler.onStop();
            }
            if (userListener != null) {
                userListener.onAdDismissed(inMobiInterstitial);
            }
        }


        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            if (userListener != null) {
                userListener.onUserLeftApplication(inMobiInterstitial);
            }
        }

        @Override
        public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo info) {
            if (userListener != null) {
                userListener.onAdFetchSuccessful(inMobiInterstitial, info);
            }
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (userListener != null) {
                userListener.onAdClicked(inMobiInterstitial, map);
            }
        }

        @Override
        public void onAdImpression(InMobiInterstitial inMobiInterstitial) {
            super.onAdImpression(inMobiInterstitial);
            if (userListener != null) {
                userListener.onAdImpression(inMobiInterstitial);
            }
        }
    };

    public InMobiInterstitialAdapter(MediationParams mediationParams) {
        super(mediationParams);
        refresh();
    }

    @Override
    public AdInstanceInfo createAdInfo(InMobiInterstitial interstitial, String adUnitId,  Object adMetaData) {
        // The placement id is turned into text, so placement 1234 becomes "1234". The adUnitId and
        // metadata arguments are ignored.
        return new AdInstanceInfo(AdSdk.INMOBI, interstitial, AdFormat.REWARDED, String.valueOf(interstitial.getPlacementId()));
    }

    @Override
    public void prepareAd() {
        return;
    }

    @Override
    public Object createAdObject() {
        return null;
    }

    @Override
    public void startAd() {
        // Look up the listener already set on the ad so its events can be forwarded
        userListener = ReflectionSearch.findInstanceCached(AdObjectType.INMOBI_REWARDED_LISTENER, InterstitialAdEventListener.class, adObjectRef.get(), 3);
    }

    @Override
    public void stopAd() {
        // Puts the interceptor on the ad, and does nothing when no ad is held.
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setListener(adEventListener);
        }
    }

    @Override
    public void show() {
        if (adObjectRef != null && adObjectRef.get() != null) {
            // The app's own listener goes back on the ad before showing. userListener is then
            // cleared, so the next cycle needs startAd to find it again.
            adObjectRef.get().setListener(userListener);
        }
        super.show();
        userListener = null;
    }

}
