/*
 * Wraps a loaded AppLovin banner for tracking. The view is held through a weak reference, and the
 * placement, creative id, size and mediator SDK come from the AdInstanceInfo descriptor. A
 * BannerAdHolder, built from the config and the descriptor's SDK, tracks the rendered ad.
 * onAdLoaded passes the loaded object to that holder, and stopTracking destroys it. release
 * detaches the view's hierarchy listener and then clears the reference, the holder and the
 * descriptor.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinBannerAd extends DefaultAdData {

    /**
     * Weak so this wrapper does not keep the banner view alive; getAdView and release both check
     * whether the referent is still there.
     */
    public final WeakReference<Object> adRef;
    public final AdInstanceInfo adDescriptor;
    public final BannerAdHolder adTracker;

    public AppLovinBannerAd(Object adView, AdInstanceInfo descriptor, BannerConfig5 config) {
        this.adRef = new WeakReference<>(adView);
        this.adDescriptor = descriptor;
        this.adTracker = new BannerAdHolder(config, descriptor.getSdk());
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adDescriptor.getSdk();
    }

    public String getAdIdentifier() {
        return adTracker.getHtml();
    }

    @Override
    public String getAdUnitId() {
        return adDescriptor.getPlacementId();
    }

    @Override
    public String getCreativeId() {
        return adDescriptor.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        // Asks the descriptor for its size info, passing BANNER as the format for the default
        // case.
        return adDescriptor.getSizeInfoOrDefault(AdFormat.BANNER);
    }

    @Override
    public String getAdSource(Object adObject) {
        // When mediation runs through MAX, the source is the descriptor's ad unit id; for any
        // other mediator it is the ad id held by the tracker. The adObject argument is not read.
        if (getMediatorSdk() == AdSdk.MAX) {
            return adDescriptor.getAdUnitId();
        }
        return adTracker.getAdId();
    }

    public String getAdDomain() {
        return null;
    }

    @Override
    public void release() {
        // The hierarchy-change listener is removed only while the referent is still a ViewGroup.
        // The reference is cleared in every case, so getAdView returns null from then on.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        adTracker.clearData();
        adDescriptor.clear();
    }

    public void setActivity(Activity activity) {
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // The tracker gets its own weak reference to the loaded object, separate from adRef, which
        // still points at the view passed to the constructor.
        adTracker.setAdView(new WeakReference<>(adObject));
    }

    public void onAdInteraction() {
    }

    public String getExtraInfo() {
        return null;
    }

    public AdViewWrapper2 getAdFormatData() {
        return adTracker;
    }

    public ViewGroup getAdView() {
        if (adRef.get() instanceof ViewGroup) {
            return (ViewGroup) adRef.get();
        } else {
            return null;
        }
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    public void stopTracking() {
        adTracker.destroy();
    }
}
