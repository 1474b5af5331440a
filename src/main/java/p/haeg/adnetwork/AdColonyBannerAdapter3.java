/*
 * Adapts one banner ad instance to the DefaultAdData interface. Most getters read from the
 * AdInstanceInfo passed in. Placement, unit name, data store and fallback source come from an
 * AdColonyBannerData helper built for that instance's mediator SDK. The ad object and its
 * container are held only through weak references, so the adapter never keeps them alive.
 * onAdLoaded hands the ad reference to the helper, and releaseResources and clearRefs tear down
 * the helper and the references.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdColonyBannerAdapter3 extends DefaultAdData {
    public final AdInstanceInfo adData;
    public final AdColonyBannerData dataHelper;
    /**
     * Weak so the ad can be collected while the adapter lives; get() may return null after
     * collection or after clearRefs.
     */
    public WeakReference<Object> adObjectRef = null;
    public WeakReference<ViewGroup> containerRef = null;

    public AdColonyBannerAdapter3(Object adRef, ViewGroup container, AdInstanceInfo data) {
        adObjectRef = new WeakReference<>(adRef);
        containerRef = new WeakReference<>(container);
        this.adData = data;
        dataHelper = new AdColonyBannerData(adData.getSdk());
    }

    public void onActivityCreated(Activity activity) {
        //no action
    }

    public void releaseResources() {
        dataHelper.destroy();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    @Override
    public ViewGroup getAdViewGroup() {
        // Returns the ad reference stored in adData only when it is itself a ViewGroup, else null;
        // containerRef is not consulted here.
        return adData.getAdRef() instanceof ViewGroup ? (ViewGroup) adData.getAdRef() : null;
    }

    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    public AdViewWrapper2 getDataStore() {
        return dataHelper;
    }

    public String getPlacementId() {
        return dataHelper.getAdUrl();
    }

    public String getAdUnitName() {
        return dataHelper.getAdSessionId();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // Passes the weak reference captured in the constructor, not the adObject argument, so the
        // helper sees the ad given at construction.
        dataHelper.setAdView(adObjectRef);
    }

    @Override
    public String getCreativeId() {
        return adData.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        return adData.getSizeInfoOrDefault(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adData.getSdk();
    }

    public String getAdTag() {
        return null;
    }

    @Override
    public String getAdSource(Object adRef) {
        // Prefers a non-empty ad unit id configured for this mediator and network pair; when that
        // is null or empty, the helper's raw creative id is the source.
        if (!TextUtils.isEmpty(adData.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk()))) {
            return adData.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk());
        } else {
            return dataHelper.getRawCreativeId();
        }
    }

    public void clearRefs() {
        // After this, adObjectRef.get() returns null; containerRef is left as it is.
        adObjectRef.clear();
        adData.clear();
    }

    public void onDestroy() {
        //no action
    }
}
