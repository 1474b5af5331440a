/*
 * Wraps a Unity interstitial around a per-instance config and a shared ad-info object. Creative
 * id, unit id, size and mediator are read from adConfig, while source name, creative type, bundle
 * id and JSON data come from adObject. getAdSource, getAdUnitConfig, getCreativeType and
 * getBundleId check adObject for null; load, getJsonData, onAdLoaded and destroy use it directly,
 * so they need it set. requiresFullscreen combines the mediator SDK with the constructor flag.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class UnityInterstitialAd2 extends AdWrapperBase implements MediatedAd {

    public final AdInstanceInfo adConfig;
    public final BaseAdInfo<Object> adObject;
    public final boolean isFullscreen;

    public UnityInterstitialAd2(Object adView, List<String> callerClassName, AdInstanceInfo adConfig, BaseAdInfo<Object> adObject, EventBus eventBus, boolean isFullscreen) {
        super(callerClassName, eventBus);
        setAdView(new WeakReference<>(adView));
        this.adConfig = adConfig;
        this.adObject = adObject;
        this.isFullscreen = isFullscreen;
    }

    @Override
    public String getAdSource(Object adView) {
        // The unit id is preferred. Otherwise adObject is first pointed at the queried view,
        // weakly, and then asked for its name; "" is returned when adObject is null.
        String adUnitId = adConfig.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk());
        if (!TextUtils.isEmpty(adUnitId)) {
            return adUnitId;
        } else if (adObject != null) {
            adObject.setAdView(new WeakReference<>(adView));
            return adObject.getName();
        } else {
            return "";
        }
    }

    public boolean requiresFullscreen() {
        // For example, mediator ADMOB with isFullscreen false gives false, while LEVELPLAY gives
        // true whatever the flag is.
        return getMediatorSdk() == AdSdk.IRONSOURCE || getMediatorSdk() == AdSdk.LEVELPLAY || isFullscreen;
    }

    @Override
    public void load() {
        adObject.destroy();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }


    /**
     * Mediated ad api.
     */

    public AdViewWrapper2<?> getAdViewWrapper() {
        return adObject;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        if (adObject != null) {
            // Every call refreshes adObject as a side effect before returning the fixed unit
            // config.
            adObject.refresh();
        }
        return AdType2.INTERSTITIAL_AD_JSON;
    }

    public CreativeType getCreativeType() {
        if (adObject != null) {
            return adObject.getFormat();
        } else {
            return CreativeType.UNKNOWN;
        }
    }

    @Override
    public String getCreativeId() {
        return adConfig.getCreativeId();
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adConfig.getSdk();
    }

    @Override
    public AdDimensions getAdSize() {
        return adConfig.getSizeInfoOrDefault(AdFormat.INTERSTITIAL);
    }

    @Override
    public String getAdUnitId() {
        return adConfig.getPlacementId();
    }

    /**
     * Unity api.
     */

    public String getJsonData() {
        // Uses the base class's current ad view, which is first set in the constructor.
        return adObject.getViewId(getAdView());
    }

    public String getBundleId() {
        if (adObject != null) {
            return adObject.getBundleId();
        } else {
            return null;
        }
    }

    @Override
    public void onAdLoaded(Object admobAppOpenAd) {
        adObject.setAdView(new WeakReference<>(admobAppOpenAd));
    }

    @Override
    public void destroy() {
        super.destroy();
        adObject.release();
        // Releases adObject before clearing adConfig, and does so only after the base cleanup has
        // run.
        adConfig.clear();
    }

    public String getRefData() {
        return null;
    }

    public String getRefIds() {
        return null;
    }
}
