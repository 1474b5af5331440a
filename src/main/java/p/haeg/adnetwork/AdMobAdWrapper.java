/*
 * Presents an AdMob ad, possibly served through a mediator, as a MediatedAd. It holds the ad's
 * view only weakly, an AdInstanceInfo that supplies ids, size and mediator SDK, and a BaseAdInfo
 * adapter that receives the view when onAdLoaded runs. After destroy both adInfo and adapter are
 * null, and the getters that read them fall back to defaults: an empty unit id, a banner size,
 * AdSdk.NONE or null. getAdSource prefers the SDK-specific ad unit id and otherwise may preload
 * the adapter's content before returning its name.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdMobAdWrapper extends DefaultAdData implements MediatedAd {
    public BaseAdInfo<Object> adapter;
    public AdInstanceInfo adInfo;
    public final boolean skipPreload;
    /**
     * Held weakly so this wrapper does not keep the ad view alive; destroy clears it.
     */
    public final WeakReference<Object> viewRef;

    public AdMobAdWrapper(Object obj, AdInstanceInfo adInstanceInfo, boolean z, BaseAdInfo<Object> baseAdInfo) {
        // When true, getAdSource never calls preloadContent on the adapter.
        this.skipPreload = z;
        this.viewRef = new WeakReference<>(obj);
        this.adInfo = adInstanceInfo;
        this.adapter = baseAdInfo;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    public ViewGroup getContainerView() {
        AdInstanceInfo adInstanceInfo = this.adInfo;
        // The ad reference is returned only when it is itself a ViewGroup; any other ad object, or
        // a destroyed wrapper, gives null.
        if (adInstanceInfo != null && (adInstanceInfo.getAdRef() instanceof ViewGroup)) {
            return (ViewGroup) this.adInfo.getAdRef();
        }
        return null;
    }

    @Override
    public String getAdUnitId() {
        AdInstanceInfo adInstanceInfo = this.adInfo;
        if (adInstanceInfo != null) {
            return adInstanceInfo.getPlacementId();
        }
        return "";
    }

    @Override
    public AdViewWrapper2<?> getAdViewWrapper() {
        return this.adapter;
    }

    @Override
    public String getCreativeId() {
        BaseAdInfo<Object> baseAdInfo = this.adapter;
        if (baseAdInfo != null) {
            // The value returned is the adapter's getSdkVersion result, or null once destroy has
            // dropped the adapter.
            return baseAdInfo.getSdkVersion();
        }
        return null;
    }

    public String getRequestId() {
        return null;
    }

    public String getDebugInfo() {
        return null;
    }

    public String getErrorMessage() {
        return null;
    }

    @Override
    public void attachActivity(Activity activity) {
    }

    public void onPaused() {
    }

    public void onRecycle() {
    }

    @Override
    public AdType2 getAdUnitConfig() {
        BaseAdInfo<Object> baseAdInfo = this.adapter;
        if (baseAdInfo != null) {
            return baseAdInfo.getRefData();
        }
        return null;
    }

    @Override
    public void destroy() {
        WeakReference<Object> weakReference = this.viewRef;
        // Only a live ViewGroup gets its hierarchy listener removed and the reference cleared; a
        // collected or non-ViewGroup view is left untouched.
        if (weakReference != null && (weakReference.get() instanceof ViewGroup)) {
            ((ViewGroup) this.viewRef.get()).setOnHierarchyChangeListener(null);
            this.viewRef.clear();
        }
        if (this.adInfo != null) {
            this.adInfo.clear();
            this.adInfo = null;
        }
        // With the adapter gone, onAdLoaded does nothing and getAdSource falls back to the unit id
        // or an empty string.
        this.adapter = null;
    }

    @Override
    public void onAdLoaded(Object obj) {
        AdViewWrapper2 adViewWrapper2 = this.adapter;
        if (adViewWrapper2 != null) {
            // Passes the weak reference stored at construction, not obj, so the adapter always
            // sees the original view.
            adViewWrapper2.setAdView(this.viewRef);
        }
    }

    public String getPlacementId() {
        AdInstanceInfo adInstanceInfo = this.adInfo;
        if (adInstanceInfo != null) {
            // The placement id here is the instance info's creative id.
            return adInstanceInfo.getCreativeId();
        }
        return null;
    }

    @Override
    public AdDimensions getAdSize() {
        AdInstanceInfo adInstanceInfo = this.adInfo;
        if (adInstanceInfo != null) {
            return adInstanceInfo.getSizeInfoOrDefault(AdFormat.BANNER);
        }
        return new AdDimensions(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediatorSdk() {
        AdInstanceInfo adInstanceInfo = this.adInfo;
        if (adInstanceInfo != null) {
            return adInstanceInfo.getSdk();
        }
        return AdSdk.NONE;
    }

    @Override
    public String getAdSource(Object obj) {
        AdInstanceInfo adInstanceInfo = this.adInfo;
        // Example: with adInfo set, the adapter still present and a non-empty id for this mediator
        // and AdMob, that id is returned and no preload happens.
        String adUnitIdForSdk = adInstanceInfo != null ? adInstanceInfo.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk()) : null;
        BaseAdInfo<Object> baseAdInfo = this.adapter;
        if (baseAdInfo != null && !TextUtils.isEmpty(adUnitIdForSdk)) {
            return adUnitIdForSdk;
        }
        if (this.adapter != null) {
            try {
                // The cast assumes a BannerAdLoader; any exception from the cast or the preload is
                // logged and ignored, and the adapter's name is still returned.
                if (!this.skipPreload) {
                    ((BannerAdLoader) this.adapter).preloadContent(obj);
                }
            } catch (Exception e) {
                MibeFenLog.ignore(e);
            }
            return this.adapter.getName();
        }
        // Reached only when the adapter is null; a missing id becomes an empty string instead of
        // null.
        if (adUnitIdForSdk == null) {
            return "";
        }
        return adUnitIdForSdk;
    }
}
