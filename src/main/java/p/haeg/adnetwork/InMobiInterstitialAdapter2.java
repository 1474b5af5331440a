/*
 * Wraps an InMobi interstitial by swapping its listener. The publisher's own
 * InterstitialAdEventListener is found by reflection and kept in externalListener, and
 * internalListener is installed on the ad in its place. Every callback in internalListener
 * forwards to the external listener when one is set, and some also drive the ad network handler. A
 * successful load creates an adapter through AdNetworkAdapterFactory, and the dismiss, display and
 * click callbacks pass their events to that adapter's handler. show puts the external listener
 * back on the ad before the base show runs, then drops the reference.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMobiInterstitialAdapter2 extends AdUnitController<InMobiInterstitial> {


    /**
     * Static helper so the anonymous listener can restart its enclosing instance.
     */
    private static void notifyAdReady(InMobiInterstitialAdapter2 instance) {
        instance.restart();
    }

    public InterstitialAdEventListener externalListener = null;

    public final InterstitialAdEventListener internalListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (externalListener != null) {
                externalListener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, final AdMetaInfo adMetaInfo) {
            notifyAdReady(InMobiInterstitialAdapter2.this);
            // The buyer name falls back to InMobi's own name when there is no bid info or no
            // "buyerName" key. For example, bid info {"buyerName":"B"} gives "B".
            String buyerName;
            if ((adMetaInfo.getBidInfo()) != null) {
                buyerName = adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName());
            } else {
                buyerName = AdSdk.INMOBI.getName();
            }

            AdNetworkAdapterFactory adNetworkAdapterFactory = AdNetworkAdapterFactory.instance;
            BaseAdapter adAdapter = adNetworkAdapterFactory.createAdapter(createRequest(adObjectRef.get(), createAdInfo(adObjectRef.get(), adMetaInfo.getCreativeID(), adMetaInfo), buyerName));
            // If no adapter request is handled, the load is still forwarded to the external
            // listener.
            if (handleNoRequest(adAdapter, AdFormat.INTERSTITIAL)) {
                if (externalListener != null) {
                    externalListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
                }
                return;
            }
            // Kept on the instance so the later dismiss, display and click callbacks can reach it;
            // it may be null, which is checked before each use.
            adNetworkHandler = adAdapter.getAdapter();
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdLoaded(adObjectRef.get());
            }

            if (externalListener != null) {
                externalListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            // The handler is closed before it is stopped.
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
                adNetworkHandler.onStop();
            }
            if (externalListener != null) {
                externalListener.onAdDismissed(inMobiInterstitial);
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            if (externalListener != null) {
                externalListener.onAdDisplayFailed(inMobiInterstitial);
            }
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            // The listener hub is marked disposed before the handler receives the ad object.
            listenerHub.markDisposed();
            if (adNetworkHandler != null) {
                adNetworkHandler.setAdObject(adObjectRef.get());
            }
            if (externalListener != null) {
                externalListener.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            if (externalListener != null) {
                externalListener.onAdWillDisplay(inMobiInterstitial);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {
            super.onRequestPayloadCreated(bytes);
            if (externalListener != null) {
                externalListener.onRequestPayloadCreated(bytes);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            if (externalListener != null) {
                externalListener.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            }
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (externalListener != null) {
                externalListener.onRewardsUnlocked(inMobiInterstitial, map);

            }
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            if (externalListener != null) {
                externalListener.onUserLeftApplication(inMobiInterstitial);
            }
        }

        @Override
        public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            if (externalListener != null) {
                externalListener.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onAdClicked(inMobiInterstitial, map);
            }
        }

        @Override
        public void onAdImpression(InMobiInterstitial inMobiInterstitial) {
            super.onAdImpression(inMobiInterstitial);
            if (externalListener != null) {
                externalListener.onAdImpression(inMobiInterstitial);
            }
        }

    };

    public InMobiInterstitialAdapter2(MediationParams mediationParams) {
        super(mediationParams);
        refresh();
    }

    @Override
    public void startAd() {
        // Captures the listener already set on the ad. This should run before stopAd, because once
        // internalListener is installed, the original listener is reachable only through this
        // field.
        externalListener = ReflectionSearch.findInstanceCached(AdObjectType.INMOBI_INTERSTITIAL_LISTENER, InterstitialAdEventListener.class, adObjectRef.get(), Integer.valueOf(3));
    }

    @Override
    public void stopAd() {
        // Installs internalListener only when the weak reference still holds the ad.
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setListener(internalListener);
        }
    }

    public AdInstanceInfo createAdInfo(InMobiInterstitial adObject, String creativeId, Object creatorsData) {
        // The placement id is stored as a string, and the creative id becomes the info's ad unit
        // id.
        AdInstanceInfo adInfo = new AdInstanceInfo(AdSdk.INMOBI, adObject, AdFormat.INTERSTITIAL, String.valueOf(adObject.getPlacementId()));
        adInfo.setAdUnitId(creativeId);
        return adInfo;
    }

    @Override
    public Object createAdObject() {
        return null;
    }

    @Override
    public void prepareAd() {
    }

    @Override
    public void show() {
        // The publisher's listener is restored before the base show, so display events go to it
        // directly. Nulling externalListener afterward means internalListener forwards nothing if
        // it is still called.
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setListener(externalListener);
        }
        super.show();
        externalListener = null;
    }
}
