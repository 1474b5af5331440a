/*
 * Adapts an interstitial ad session to the MediatedAd interface the controllers use. Placement,
 * mediator SDK and size come from the AdInstanceInfo. Creative id, ad id, VAST markup and MRAID
 * content come from the AdSession, and the loaded ad object is passed to the session through a
 * weak reference.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class FyberInterstitialAd extends AdWrapperBase implements MediatedAd {

    public final AdInstanceInfo adUnit;
    public final AdSession fyberAd;

    public FyberInterstitialAd(Object adObject, List<String> eventsToListen, AdInstanceInfo adInstanceInfo, AdSession ad, EventBus eventDispatcher) {
        super(eventsToListen, eventDispatcher);
        // The ad object is held only weakly, so it can be collected while this wrapper is still
        // alive.
        setAdView(new WeakReference<>(adObject));
        adUnit = adInstanceInfo;
        fyberAd = ad;
    }

    @Override
    public AdDimensions getAdSize() {
        return adUnit.getSizeInfoOrDefault(AdFormat.INTERSTITIAL);
    }

    @Override
    public String getAdUnitId() {
        return adUnit.getPlacementId();
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adUnit.getSdk();
    }

    public AdViewWrapper2 getAdViewWrapper() {
        return fyberAd;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return AdType2.INTERSTITIAL_VAST;
    }

    public String getAdUnitIdValue() {
        return adUnit.getCreativeId();
    }

    @Override
    public String getVastContent() {
        return fyberAd.getVideoMarkup();
    }

    @Override
    public String getCreativeId() {
        return fyberAd.getCreativeId();
    }

    @Override
    public String getAdSource(Object ad) {
        return fyberAd.getAdId();
    }

    public String getExtraInfo() {
        return null;
    }

    public String getNetworkName() {
        return fyberAd.getMraidContent();
    }

    public void onRelease() {
        fyberAd.reset();
    }

    @Override
    public void onAdLoaded(Object adObj) {
        // Replaces the session's view with a weak reference to the loaded object.
        fyberAd.setAdView(new WeakReference<>(adObj));
    }

    @Override
    public void destroy() {
        super.destroy();
        fyberAd.destroy();
        adUnit.clear();
    }

    @Override
    public AdSdk getAdSdk() {
        // Always reports FYBER, whatever mediator SDK the unit info names.
        return AdSdk.FYBER;
    }
}
