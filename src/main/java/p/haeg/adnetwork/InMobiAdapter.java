/*
 * Adapter for a native ad that the InMobi SDK shows. Creative id, placement, size and mediator SDK
 * come from AdInstanceInfo; name, version strings and the view wrapper come from the supplied
 * BaseAdInfo. The ad passed to the constructor is held weakly and handed to the wrapper on load.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiAdapter extends DefaultAdapter {

    public final BaseAdInfo<Object> adWrapper;
    public final AdInstanceInfo adInfo;

    /**
     * Set in the constructor and nulled only by destroy.
     */
    public WeakReference<Object> adRef;

    public InMobiAdapter(Object ad, AdInstanceInfo adInfo, BaseAdInfo<Object> inMobiNativeAdWrapper) {
        this.adRef = new WeakReference<>(ad);
        this.adInfo = adInfo;
        this.adWrapper = inMobiNativeAdWrapper;
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    @Override
    public String getAdSource(Object adObject) {
        // The argument is ignored; the name comes from the wrapper.
        return adWrapper.getName();
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Override
    public AdDimensions getAdSize() {
        return adInfo.getSizeInfoOrDefault(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getAdSdk() {
        // Fixed to INMOBI, while getMediatorSdk reports the SDK recorded in adInfo.
        return AdSdk.INMOBI;
    }

    @Override
    public void destroy() {
        adWrapper.release();
        adInfo.clear();
        // Clears the weak reference before dropping it, so the wrapper's copy of the same
        // reference is emptied too.
        adRef.clear();
        adRef = null;
    }

    @Override
    public AdViewWrapper2 getAdViewWrapper() {
        return adWrapper;
    }

    @Override
    public void onDisplayed() {
        // Display destroys the wrapper, whereas destroy() of this adapter releases it.
        adWrapper.destroy();
    }

    @Override
    public AdType2 getAdUnitConfig() {
        return AdType2.NATIVE_AD;
    }

    public String getAdSessionId() {
        return adWrapper.getVersion();
    }

    @Override
    public void onAdLoaded(Object adViewCopy) {
        // Prefers the ad given at construction. adViewCopy is used only once destroy has nulled
        // adRef, and a null copy is ignored.
        if (adRef != null) {
            adWrapper.setAdView(adRef);
        } else {
            if (adViewCopy != null) {
                adWrapper.setAdView(new WeakReference<>(adViewCopy));
            }
        }
    }

    public String getAdMarkup() {
        return adWrapper.getSdkVersion();
    }

    @Override
    public void clear() {

    }

    public String getCachedKey() {
        return null;
    }

    @Override
    public String getPlacementId() {
        return null;
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public ViewGroup getContainer() {
        return null;
    }
}
