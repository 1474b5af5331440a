/*
 * Hooks into a Mintegral MBBannerView by swapping its listener. startAd finds the publisher's
 * listener already on the view; stopAd installs a forwarding listener; release puts the original
 * back. Each forwarded callback reaches the original only while it is set. A successful load also
 * rebuilds the network bridge for the current view before forwarding.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralBannerAdapter2 extends AdUnitController<MBBannerView> {


    /**
     * The publisher's listener, found by startAd. Until then, and after release, callbacks are not
     * forwarded.
     */
    public BannerAdListener bannerListener = null;

    /**
     * Installed on the view by stopAd. Besides forwarding, it reacts to a successful load.
     */
    public final BannerAdListener listener = new BannerAdListener() {
            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                // restart runs before the bridge is built and handed the loaded view.
                restart();
                // Each successful load replaces adNetworkHandler with a new MintegralBannerAdapter
                // built from the current view. The view is read again for each argument, and the
                // ad info carries a null ad unit id.
                adNetworkHandler = new MintegralBannerAdapter(new AdNetworkParams(listenerHub, createAdInfo(adObjectRef.get(), null, null), adObjectRef.get(), eventDispatcher, ahListener, inAppBidding));
                adNetworkHandler.onAdLoaded(adObjectRef.get());
                if (bannerListener != null) {
                    // Forwarded last, after the new bridge has received the view.
                    bannerListener.onLoadSuccessed(mBridgeIds);
                }
            }

            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                if (bannerListener != null) {
                    bannerListener.onLoadFailed(mBridgeIds, s);
                }
            }

            @Override
            public void onLogImpression(MBridgeIds mBridgeIds) {
                if (bannerListener != null) {
                    bannerListener.onLogImpression(mBridgeIds);
                }
            }

            @Override
            public void onClick(MBridgeIds mBridgeIds) {
                if (bannerListener != null) {
                    bannerListener.onClick(mBridgeIds);
                }
            }

            @Override
            public void onLeaveApp(MBridgeIds mBridgeIds) {
                if (bannerListener != null) {
                    bannerListener.onLeaveApp(mBridgeIds);
                }
            }

            @Override
            public void showFullScreen(MBridgeIds mBridgeIds) {
                if (bannerListener != null) {
                    bannerListener.showFullScreen(mBridgeIds);
                }
            }

            @Override
            public void closeFullScreen(MBridgeIds mBridgeIds) {
                if (bannerListener != null) {
                    bannerListener.closeFullScreen(mBridgeIds);
                }
            }

            @Override
            public void onCloseBanner(MBridgeIds mBridgeIds) {
                if (bannerListener != null) {
                    bannerListener.onCloseBanner(mBridgeIds);
                }
            }
        };

    public MintegralBannerAdapter2(MediationParams controllerParams) {
        super(controllerParams);
        // refresh runs as part of construction, after the base setup.
        refresh();
    }

    @Override
    public Object createAdObject() {
        return null;
    }


    @Override
    public void startAd() {
        // Finds the listener already set on the banner view by a reflective search cached under
        // this object type. The final argument is passed through as given.
        bannerListener = ReflectionSearch.findInstanceCached(
                AdObjectType.MINTEGRAL_BANNER_LISTENER_OBJECT,
                BannerAdListener.class,
                adObjectRef.get(),
                3
        );
    }

    @Override
    public void prepareAd() {
        // no extra preparations needed
    }

    @Override
    public void release() {
        // Restores the original listener while the view is still reachable, before the base
        // release. Clearing the field afterwards stops any further forwarding.
        if (adObjectRef != null && adObjectRef.get() != null)
            adObjectRef.get().setBannerAdListener(bannerListener);
        super.release();
        bannerListener = null;
    }

    @Override
    public void stopAd() {
        // Until startAd has found the original, this listener forwards nothing.
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setBannerAdListener(listener);
        }
    }

    /**
     * Only the SDK, the view, the banner format and adUnitId go into the info.
     */
    public AdInstanceInfo createAdInfo(MBBannerView ad, String adUnitId, Object webview) {
        AdInstanceInfo adInstanceInfo = new AdInstanceInfo(AdSdk.MINTEGRAL, ad, AdFormat.BANNER);
        adInstanceInfo.setAdUnitId(adUnitId);
        return adInstanceInfo;
    }
}
