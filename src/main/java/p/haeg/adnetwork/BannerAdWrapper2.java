/*
 * Adapts a banner ad instance to DefaultAdData. It reports MESON as the ad SDK and reads the
 * placement id, creative id, size, mediator SDK and ad source from the AdInstanceInfo. The ad
 * object is held only weakly. Loading, showing and most metadata getters are no-ops or return
 * null. destroy removes the hierarchy listener when the ad object is a ViewGroup, then clears the
 * instance info.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class BannerAdWrapper2 extends DefaultAdData {

    /**
     * Held weakly so this wrapper does not keep the ad view alive.
     */
    public final WeakReference<Object> adReference;
    public final AdInstanceInfo adInstance;
    public final BannerConfig3 eventSink;

    public BannerAdWrapper2(Object ref, AdInstanceInfo ad, BannerConfig3 callbackSink) {
        this.adReference = new WeakReference<>(ref);
        this.adInstance = ad;
        this.eventSink = callbackSink;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MESON;
    }

    public ViewGroup getAdContainer() {
        ViewGroup container = null;
        // Returns null unless the instance's ad reference is a ViewGroup.
        if (adInstance.getAdRef() instanceof ViewGroup) {
            container = (ViewGroup) adInstance.getAdRef();
        }
        return container;
    }

    @Override
    public String getAdUnitId() {
        return adInstance.getPlacementId();
    }

    @Override
    public String getCreativeId() {
        return adInstance.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        // Falls back to the instance's default banner size when no size info is set.
        return adInstance.getSizeInfoOrDefault(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInstance.getSdk();
    }

    public String getEventId() {
        return null;
    }

    @Override
    public void load() {

    }

    public void show() {

    }

    public CreativeType getMetadata2() {
        return null;
    }

    public String getErrorMessage() {
        return null;
    }

    @Override
    public void destroy() {
        if (adReference.get() != null) {
            // The listener is detached and the reference cleared only for a ViewGroup. adInstance
            // is cleared in every case.
            if (adReference.get() instanceof ViewGroup) {
                ((ViewGroup) adReference.get()).setOnHierarchyChangeListener(null);
                adReference.clear();
            }
        }
        adInstance.clear();
    }

    @Override
    public void onAdLoaded(Object adData) {

    }

    @Override
    public String getAdSource(Object adData) {
        // An empty or null ad unit id for this mediator and SDK pair is returned as null.
        return (!TextUtils.isEmpty(adInstance.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk()))
                ? adInstance.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk()) : null);
    }

    public String getVerificationReason() {
        return null;
    }

    public void onActivityCreated(Activity activity) {

    }

}
