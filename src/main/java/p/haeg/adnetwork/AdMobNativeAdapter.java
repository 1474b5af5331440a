/*
 * Exposes a native ad to the SDK by delegating to two sources. Identity, size, placement and
 * mediator SDK come from the AdInstanceInfo. Name, reference data and the view wrapper come from a
 * GamNativeAdMetaDataExtractor built for the NATIVE format. The loaded view is held only weakly by
 * the extractor.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdMobNativeAdapter extends DefaultAdapter {

    public final GamNativeAdMetaDataExtractor nativeAdWrapper;
    public final AdInstanceInfo adInfo;
    public final AdSdk sdk;

    public AdMobNativeAdapter(AdSdk sdk, AdInstanceInfo adInfo, AdmobGamNativeAdReflectionIds adRequestInfo) {
        this.sdk = sdk;
        this.adInfo = adInfo;
        // The extractor is keyed to the mediator SDK from adInfo, not to the sdk passed in.
        nativeAdWrapper = new GamNativeAdMetaDataExtractor(adInfo.getSdk(), AdFormat.NATIVE, adRequestInfo);
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    @Override
    public String getAdSource(Object adObject) {
        return nativeAdWrapper.getName();
    }

    @Override
    public AdDimensions getAdSize() {
        return adInfo.getSizeInfoOrDefault(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    @Override
    public AdSdk getAdSdk() {
        // Differs from getMediatorSdk, which reads the SDK recorded in adInfo.
        return sdk;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Override
    public void destroy() {
        nativeAdWrapper.release();
        adInfo.clear();
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return nativeAdWrapper.getRefData();
    }

    public String getAdSessionId() {
        return null;
    }

    @Override
    public AdViewWrapper2<?> getAdViewWrapper() {
        return nativeAdWrapper;
    }

    @Override
    public void onDisplayed() {
        nativeAdWrapper.destroy();
    }

    @Override
    public void onAdLoaded(Object adViewCopy) {
        // Wrapped weakly, so the extractor does not keep the loaded view alive.
        nativeAdWrapper.setAdView(new WeakReference<>(adViewCopy));
    }

    public String getCachedKey() {
        return null;
    }

    @Override
    public String getPlacementId() {
        return null;
    }

    public String getAdMarkup() {
        return null;
    }

    @Override
    public void clear() {

    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public ViewGroup getContainer() {
        return null;
    }
}
