/*
 * Intercepts an InMobiBanner's event callbacks so each fetched banner can be passed to an adapter
 * before the app hears about it. startAd finds the app's own BannerAdEventListener on the banner
 * through a cached reflective search, and stopAd installs internalListener on the banner in its
 * place. internalListener forwards each callback to that saved externalListener when one is set.
 * On a successful fetch it first builds an adapter request and hands the banner to the resulting
 * adNetworkHandler, and on dismiss it stops that handler. show puts the app's listener back on the
 * banner and then clears the saved reference.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

public class InMobiBannerWrapper extends AdUnitController<InMobiBanner> {
    /**
     * The app's listener as found by startAd; while it is null, internalListener's callbacks reach
     * only the defaults and nothing is forwarded.
     */
    public BannerAdEventListener externalListener = null;

    public InMobiBannerWrapper(MediationParams mediationParams) {
        super(mediationParams);
        refresh();
    }

    @Override
    public Object createAdObject() {
        return null;
    }

    @Override
    public void startAd() {
        // Reflectively looks up the listener the app set on the current banner, cached under the
        // INMOBI_BANNER_LISTENER key, so internalListener has a target to forward to.
        externalListener = ReflectionSearch.findInstanceCached(AdObjectType.INMOBI_BANNER_LISTENER, BannerAdEventListener.class, adObjectRef.get(), 3);
    }

    @Override
    public void prepareAd() {

    }

    @Override
    public void stopAd() {
        // The swap happens only while a banner is still referenced; after it, the banner's
        // callbacks go through internalListener.
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setListener(internalListener);
        }
    }

    /**
     * Each override calls the BannerAdEventListener default first, then passes the same arguments
     * to externalListener if one is set.
     */
    public final BannerAdEventListener internalListener = new BannerAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) {
            super.onAdLoadSucceeded(ad, info);
            if (externalListener != null) {
                externalListener.onAdLoadSucceeded(ad, info);
            }
        }

        @Override
        public void onAdFetchSuccessful(InMobiBanner ad, AdMetaInfo info) {
            super.onAdFetchSuccessful(ad, info);

            restart();

            // Uses the bid info's buyerName when bid info exists and has that key, otherwise the
            // name from AdSdk.INMOBI; bid info without buyerName therefore gives the same result
            // as no bid info at all.
            String buyerName;
            if (info.getBidInfo() != null) {
                buyerName = info.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName());
            } else {
                buyerName = AdSdk.INMOBI.getName();
            }
            // The request is built from the wrapped banner in adObjectRef and the fetch's creative
            // ID, not from the ad argument of this callback.
            AdNetworkParams adObj = createRequest(adObjectRef.get(), createAdInfo(adObjectRef.get(), info.getCreativeID(), info), buyerName);
            BaseAdapter result = AdNetworkAdapterFactory.INSTANCE.createAdapter(adObj);
            // When no adapter request results, the app's listener is still told about this fetch
            // before returning.
            if (handleNoRequest(result, AdFormat.BANNER)) {
                if (externalListener != null) {
                    externalListener.onAdFetchSuccessful(ad, info);
                }
                return;
            }

            // Kept in adNetworkHandler so onAdDismissed can later stop the same handler.
            adNetworkHandler = result.getAdapter();
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdLoaded(result.getAdObject());
            }

            // On this path the app is told of the fetch only after the handler has received the
            // loaded ad.
            if (externalListener != null) {
                externalListener.onAdFetchSuccessful(ad, info);
            }
        }

        @Override
        public void onAdDisplayed(InMobiBanner ad) {
            super.onAdDisplayed(ad);
            if (externalListener != null) {
                externalListener.onAdDisplayed(ad);
            }
        }

        @Override
        public void onAdDismissed(InMobiBanner ad) {
            super.onAdDismissed(ad);

            // The handler is stopped before the app's dismissal callback runs.
            if (adNetworkHandler != null) {
                adNetworkHandler.onStop();
            }
            if (externalListener != null) {
                externalListener.onAdDismissed(ad);
            }
        }

        @Override
        public void onAdClicked(InMobiBanner ad, Map<Object, Object> params) {
            super.onAdClicked(ad, params);
            if (externalListener != null) {
                externalListener.onAdClicked(ad, params);
            }
        }

        @Override
        public void onUserLeftApplication(InMobiBanner ad) {
            super.onUserLeftApplication(ad);
            if (externalListener != null) {
                externalListener.onUserLeftApplication(ad);
            }
        }

        @Override
        public void onAdImpression(InMobiBanner ad) {
            super.onAdImpression(ad);
            if (externalListener != null) {
                externalListener.onAdImpression(ad);
            }
        }

        @Override
        public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
            super.onAdLoadFailed(ad, status);
            if (externalListener != null) {
                externalListener.onAdLoadFailed(ad, status);
            }
        }

        @Override
        public void onAdFetchFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
            super.onAdFetchFailed(ad, status);
            if (externalListener != null) {
                externalListener.onAdFetchFailed(ad, status);
            }
        }

        @Override
        public void onRewardsUnlocked(InMobiBanner ad, Map<Object, Object> rewardActions) {
            super.onRewardsUnlocked(ad, rewardActions);
            if (externalListener != null) {
                externalListener.onRewardsUnlocked(ad, rewardActions);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] payload) {
            super.onRequestPayloadCreated(payload);
            if (externalListener != null) {
                externalListener.onRequestPayloadCreated(payload);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
            super.onRequestPayloadCreationFailed(status);
            if (externalListener != null) {
                externalListener.onRequestPayloadCreationFailed(status);
            }
        }
    };

    @Override
    public void show() {
        if (adObjectRef != null && adObjectRef.get() != null) {
            // The app's listener goes back on the banner before super.show, so later banner
            // callbacks bypass internalListener; clearing externalListener afterwards stops any
            // callback that still reaches internalListener from being forwarded.
            adObjectRef.get().setListener(externalListener);
        }
        super.show();
        externalListener = null;
    }

    /**
     * Tags the banner with the InMobi SDK and the BANNER format, and stores the creative ID in the
     * ad unit ID slot.
     */
    public AdInstanceInfo createAdInfo(InMobiBanner ad, String creativeId, Object adMetaInfo) {
        AdInstanceInfo instanceInfo = new AdInstanceInfo(AdSdk.INMOBI, ad, AdFormat.BANNER);
        instanceInfo.setAdUnitId(creativeId);
        return instanceInfo;
    }

}
