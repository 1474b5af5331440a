/*
 * Adapts a Facebook native banner ad to the DefaultAdapter interface: most getters read the
 * AdInstanceInfo passed in or return fixed values, and ad content is handled by a
 * FacebookNativeAd2 created for the native banner object type. onAdLoaded hands the loaded object
 * to that wrapper by weak reference, and release frees both the wrapper and the ad info.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class NativeBannerAdWrapper extends DefaultAdapter {

    public final FacebookNativeAd2 wrapper;
    public final AdInstanceInfo ad;

    public NativeBannerAdWrapper(AdInstanceInfo ad) {
        this.ad = ad;
        // The wrapper is given the mediator SDK from the ad info, while getAdSdk always reports
        // Facebook.
        this.wrapper = new FacebookNativeAd2(ad.getSdk(), AdFormat.NATIVE, AdObjectType.FACEBOOK_NATIVE_BANNER_AD);
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    @Override
    public void destroy() {
        wrapper.destroy();
    }

    @Override
    public AdViewWrapper2 getAdViewWrapper() {
        return wrapper;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return AdType2.NATIVE_BANNER_AD;
    }

    public String getPlacementKey() {
        // The placement key is whatever the wrapper reports as its version.
        return wrapper.getVersion();
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public void onAdLoaded(Object object) {
        // A weak reference keeps the wrapper from holding the ad object alive.
        wrapper.setAdView(new WeakReference<>(object));
    }

    @Override
    public String getAdId() {
        // Always null; the creative id is exposed only through getAdId2.
        return null;
    }

    public String getAdId2() {
        return ad.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        // Falls back to the default banner dimensions when the ad info has no size.
        return ad.getSizeInfoOrDefault(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return ad.getSdk();
    }

    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    public String getAdSource(Object creativeInfo) {
        return wrapper.getName();
    }

    @Override
    public void clear() {

    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public void release() {
        wrapper.release();
        ad.clear();
    }

    @Override
    public String getPlacementId() {
        return null;
    }
}
