/*
 * Wraps a loaded banner ad object together with its AdInstanceInfo and a BaseAdInfo holder,
 * answering the DefaultAdData queries mostly by delegating to adInfo (unit id, creative id, size,
 * mediator SDK) or to the holder (source name, version string). The ad object is held weakly, so
 * getAdView and destroy cope with it having been collected.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class BannerAdWrapper3 extends DefaultAdData {

    /**
     * Held weakly so the wrapper does not keep the ad object alive; every reader must handle get()
     * returning null.
     */
    public final WeakReference<Object> adRef;
    public final AdInstanceInfo adInfo;
    public final BaseAdInfo<Object> adHolder;
    public final boolean forceSupported;


    public BannerAdWrapper3(
        Object adObject,
        AdInstanceInfo inAppBidding,
        BaseAdInfo<Object> adHolder,
        boolean forceSupported
    ) {
        super();
        this.adRef = new WeakReference<>(adObject);
        this.adInfo = inAppBidding;
        this.adHolder = adHolder;
        this.forceSupported = forceSupported;
    }

    @Override
    public boolean isAvailable() {
        // True when adInfo reports IRONSOURCE or LEVELPLAY as the mediator, or whenever
        // forceSupported was set at construction, whatever the SDK.
        return getMediatorSdk() == AdSdk.IRONSOURCE || getMediatorSdk() == AdSdk.LEVELPLAY || forceSupported;
    }

    @Override
    public AdSdk getAdSdk() {
        // This is fixed regardless of getMediatorSdk(), which reports the SDK recorded in adInfo.
        return AdSdk.IRONSOURCE;
    }

    @Override
    public void release() {
        adHolder.destroy();
    }

    public ViewGroup getAdView() {
        // The instanceof check is also false for null, so a collected or non-view ad object gives
        // null.
        if (adRef.get() instanceof ViewGroup) {
            return (ViewGroup) adRef.get();
        }
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    public AdViewWrapper2<?> getAdapter() {
        return adHolder;
    }

    public String getAdapterClassName() {
        // Returns the holder's SDK version string, and null when no holder was passed to the
        // constructor.
        return adHolder != null ? adHolder.getSdkVersion() : null;
    }

    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onAdLoaded(Object args) {
        adHolder.findTagIn(adRef);
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        return adInfo.getSizeInfoOrDefault(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    public String getPayload() {
        return null;
    }

    public String getBidToken() {
        return null;
    }

    @Override
    public String getAdSource(Object args) {
        return adHolder.getName();
    }

    public void onPause() {

    }

    @Override
    public void destroy() {
        // Removes any hierarchy-change listener from the view before the reference is cleared; a
        // collected or non-view object is skipped.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        // Unlike release(), which only destroys the holder, destroy releases it and also clears
        // adInfo and the weak reference.
        adHolder.release();
        adInfo.clear();
    }
}
