/*
 * Wraps one banner ad for tracking. It holds the ad weakly, the instance info that supplies
 * placement, creative and size data, and a UnityBannerIdResolver built from the banner config and
 * the mediating SDK. The ad goes to the resolver when onAdLoaded runs, and getAdSource may later
 * point the resolver at another ad to read a matched id. release clears all three holders, while
 * destroy only tears down the resolver.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Represents a wrapper for banner ads.
 * This class is responsible for managing the state and data of a banner ad instance.
 */
public class BannerAdWrapper extends DefaultAdData {

    /**
     * Held weakly so this wrapper does not keep the ad alive; get() returns null after the ad is
     * collected or after release().
     */
    public final WeakReference<Object> adRef;
    public final AdInstanceInfo adInfo;
    public final UnityBannerIdResolver tracker;

    public BannerAdWrapper(Object adInstance, AdInstanceInfo adInfo, BannerConfig bannerConfig) {
        this.adRef = new WeakReference<>(adInstance);
        this.adInfo = adInfo;
        this.tracker = new UnityBannerIdResolver(bannerConfig, adInfo.getSdk());
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public void destroy() {
        tracker.destroy();
    }

    public AdViewWrapper2 getAdViewWrapper() {
        return tracker;
    }

    public ViewGroup getAdContainer() {
        return adInfo.getAdRef() instanceof ViewGroup ? ((ViewGroup) adInfo.getAdRef()) : null;
    }

    public String getTagId() {
        return tracker.resolveTagId(adRef.get());
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Override
    public void onAdLoaded(Object ad) {
        tracker.setAdView(adRef);
    }

    public String getAdTypeName() {
        return null;
    }

    public String getAdNetworkName() {
        return null;
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        return adInfo.getSizeInfoOrDefault(AdFormat.BANNER);
    }

    public void onAdDisplayed() {
    }

    @Override
    public void attachActivity(Activity activity) {
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    @Override
    public String getAdSource(Object ad) {
        if (!TextUtils.isEmpty(adInfo.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk()))) {
            return adInfo.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk());
        }
        // Reached only when adInfo has no unit id for this mediator and AdSdk.UNITY pair; it
        // replaces the view set in onAdLoaded before reading the matched id.
        tracker.setAdView(new WeakReference<>(ad));
        return tracker.getMatchedId();
    }

    @Override
    public void release() {
        adRef.clear();
        tracker.reset();
        adInfo.clear();
    }
}
