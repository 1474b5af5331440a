/*
 * Controls a Facebook banner: its AdListener forwards every callback to the publisher's listener
 * taken from the mediation params. When the tracked AdView reports a load, it restarts, builds an
 * adapter through AdNetworkAdapterFactory from a fresh AdInstanceInfo and, unless the request is
 * refused, passes the loaded object to that adapter's handler. The start, stop and prepare hooks
 * do nothing.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public class FacebookBannerAdapter2 extends AdUnitController<AdView> {

    /**
     * May be null; every callback checks it before forwarding.
     */
    public final AdListener forwardListener;

    public final AdListener listener = new AdListener() {

        @Override
        public void onAdClicked(Ad ad) {
            if (forwardListener != null) {
                forwardListener.onAdClicked(ad);
            }

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (forwardListener != null) {
                forwardListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Loads from any ad other than the tracked one are ignored entirely, including the
            // forward to the publisher listener.
            if (ad != null && ad.equals(adObjectRef.get())) {
                restart();

                // The info uses the AdView's own placement id and a fixed "FacebookBanner" tag.
                BaseAdapter adapter = AdNetworkAdapterFactory.INSTANCE.createAdapter(createRequest(adObjectRef.get(), createAdInfo((AdView) adObjectRef.get(), null, null), "FacebookBanner"));
                // When the request is refused, the controller is not told the ad loaded; the
                // publisher listener still is.
                if (!handleNoRequest(adapter, AdFormat.BANNER)) {
                    // The handler is replaced on each accepted load; a null handler is skipped.
                    adNetworkHandler = adapter.getAdapter();
                    if (adNetworkHandler != null) {
                        adNetworkHandler.onAdLoaded(adapter.getAdObject());
                    }
                }
                if (forwardListener != null) {
                    forwardListener.onAdLoaded(ad);
                }

            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (forwardListener != null) {
                forwardListener.onLoggingImpression(ad);
            }
        }
    };

    public FacebookBannerAdapter2(MediationParams event) {
        super(event);
        forwardListener = (AdListener) event.getAdListener();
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

    @Override
    public Object createAdObject() {
        // The listener itself is handed out as the ad object.
        return listener;
    }

    public AdInstanceInfo createAdInfo(AdView refData, String auctionId, Object extra) {
        // auctionId and extra are ignored; only the AdView's placement id is used.
        return new AdInstanceInfo(AdSdk.FACEBOOK, refData, AdFormat.BANNER, refData.getPlacementId());
    }
}
