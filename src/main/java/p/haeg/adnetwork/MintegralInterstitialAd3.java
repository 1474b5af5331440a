/*
 * Hooks a Mintegral interstitial handler by putting its own listener in place of the app's.
 * startAd finds the app's listener on the handler by reflection and keeps it. stopAd installs the
 * wrapper listener, and each wrapper callback updates the session holder before forwarding to the
 * app's listener. Each load success builds a new AdSessionHolder for the handler and reports the
 * load. show puts the app's listener back on the handler before showing and then drops the saved
 * reference.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralInterstitialAd3 extends AdUnitController<MBInterstitialHandler> {

    /**
     * The listener the app had set. It is null until startAd finds one, and null again after show.
     */
    public InterstitialListener externalListener = null;

    public MintegralInterstitialAd3(MediationParams params) {
        super(params);
        refresh();
    }

    @Override
    public void startAd() {
        // A cached reflective search of the handler, passed depth 3. It can return null, and every
        // forwarding callback checks for that.
        externalListener = (InterstitialListener) ReflectionSearch.findInstanceCached(AdObjectType.MINTEGRAL_INTERSTITIAL_LISTENER_OBJECT, InterstitialListener.class, adObjectRef.get(), 3);
    }

    @Override
    public void stopAd() {
        if (adObjectRef != null && adObjectRef.get() != null) {
            adObjectRef.get().setInterstitialListener(interstitialListener);
        }
    }

    @Override
    public void prepareAd() {
    }

    @Override
    public Object createAdObject() {
        return null;
    }

    @Override
    public void show() {

        if (adObjectRef != null && adObjectRef.get() != null) {
            // The app's listener is set back on the handler before super.show() runs.
            adObjectRef.get().setInterstitialListener(externalListener);
        }

        super.show();
        // Cleared after showing, so wrapper callbacks that arrive later update the session but no
        // longer forward.
        externalListener = null;
    }

    /**
     * Callbacks check adNetworkHandler for null because it is created only on a load success.
     */
    public final InterstitialListener interstitialListener = new InterstitialListener() {
    @Override
    public void onInterstitialLoadSuccess(MBridgeIds mBridgeIds) {
        restart();
        // Every load success replaces any earlier session holder, after restart(), and reports the
        // handler as the loaded ad.
        adNetworkHandler = new AdSessionHolder(new AdNetworkParams(listenerHub, createAdInfo(adObjectRef.get(), null, null), adObjectRef.get(), eventDispatcher, ahListener, inAppBidding));
        adNetworkHandler.onAdLoaded(adObjectRef.get());
        if (externalListener != null) {
            externalListener.onInterstitialLoadSuccess(mBridgeIds);
        }
    }

    @Override
    public void onInterstitialLoadFail(MBridgeIds mBridgeIds, String s) {
        if (externalListener != null) {
            externalListener.onInterstitialLoadFail(mBridgeIds, s);
        }
    }

    @Override
    public void onInterstitialAdClick(MBridgeIds mBridgeIds) {
        if (adNetworkHandler != null) {
            adNetworkHandler.onAdClicked();
        }
        if (externalListener != null) {
            externalListener.onInterstitialAdClick(mBridgeIds);
        }
    }

    @Override
    public void onInterstitialShowSuccess(MBridgeIds mBridgeIds) {
        if (adNetworkHandler != null) {
            // At show success, the MBridgeIds value, not the handler, is passed as the ad object.
            adNetworkHandler.setAdObject(mBridgeIds);
        }
        if (externalListener != null) {
            externalListener.onInterstitialShowSuccess(mBridgeIds);
        }
    }

    @Override
    public void onInterstitialShowFail(MBridgeIds mBridgeIds, String s) {
        if (externalListener != null) {
            externalListener.onInterstitialShowFail(mBridgeIds, s);
        }
    }

    @Override
    public void onInterstitialClosed(MBridgeIds mBridgeIds) {
        if (adNetworkHandler != null) {
            adNetworkHandler.onAdClosed();
        }
        if (externalListener != null) {
            externalListener.onInterstitialClosed(mBridgeIds);
        }
    }
};

    /**
     * extra is not read; adUnitId may be null, as it is when called from the load callback.
     */
    public AdInstanceInfo createAdInfo(MBInterstitialHandler interstitialInstance, String adUnitId, Object extra) {
        AdInstanceInfo ad = new AdInstanceInfo(AdSdk.MINTEGRAL, interstitialInstance, AdFormat.INTERSTITIAL);
        ad.setAdUnitId(adUnitId);
        return ad;
    }
}
