package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps a GAM banner so it can be reported through MediatedAd. The ad view is held only weakly, so
 * the wrapper does not keep a discarded view alive.
 */
public class BannerAdWrapper4 extends DefaultAdData implements MediatedAd {

    public final WeakReference<Object> adViewRef;
    public final AdInstanceInfo adData;
    public final GamBannerConfig adConfig;
    public final BaseAdInfo<Object> adHolder;
    public Boolean fromCache = false;
    public String cachedId;

    public BannerAdWrapper4(Object adView, AdInstanceInfo adData, GamBannerConfig adConfig, BaseAdInfo<Object> adHolder, boolean fromCache) {
        this.adViewRef = new WeakReference<>(adView);
        this.adData = adData;
        this.adConfig = adConfig;
        this.adHolder = adHolder;
        this.fromCache = fromCache;
    }

    @Override
    public boolean isAvailable() {
        if (adHolder != null) {
            AdFilterData networkInfo = adHolder.getNetworkInfo();
            if (networkInfo != null) {
                // A whitelisted advertiser makes the ad report as unavailable. With no holder or
                // no network info, the ad counts as available.
                return !networkInfo.isAdvertiserWhitelisted();
            }
        }
        return true;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    public ViewGroup getAdView() {
        if (adData.getAdRef() instanceof ViewGroup) {
            return (ViewGroup) adData.getAdRef();
        }
        // Returns null when the stored ad reference is not a ViewGroup, so callers must handle a
        // missing view.
        return null;    }

    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    public String getAuctionId() {
        return null;
    }

    @Override
    public AdViewWrapper2<?> getAdViewWrapper() {
        return adHolder;
    }

    @Override
    public AdType2 getAdUnitConfig() {
        if (adHolder != null) {
            return adHolder.getRefData();
        }
        return null;
    }

    public String getSdkVersion() {
        if (adHolder != null) {
            return adHolder.getSdkVersion();
        }
        return null;
    }

    @Override
    public AdFilterData getFilterData() {
        if (adHolder != null) {
            return adHolder.getNetworkInfo();
        }
        return null;
    }

    public void onAttach() {

    }

    public void onDetach() {

    }

    @Override
    public void onAdLoaded(Object o) {
        if (adHolder != null) {
            adHolder.findTagIn(adViewRef);
        }
        // Pre-fills cachedId after load so that later findTagIn calls return at once instead of
        // running the regex.
        cachedId = adData.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk());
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

    @Override
    public void release() {
        // Detaches the hierarchy listener before clearing the reference. Once the reference is
        // cleared, the view can no longer be reached to detach it.
        if (adViewRef.get() != null && adViewRef.get() instanceof ViewGroup) {
            ((ViewGroup) adViewRef.get()).setOnHierarchyChangeListener(null);
            adViewRef.clear();
        }
        cachedId = null;
        adData.clear();
    }

    // Returns the value after "=" in the first match of the configured pattern
    public final String extractId(String input) {
        Pattern pattern = Pattern.compile(adConfig.getJsonConfig().getReg());
        Matcher matcher = pattern.matcher(input);
        try {
            if (matcher.find()) {
                if (matcher.group(0) != null) {
                    String id = matcher.group(0);
                    String[] split = id.split("=");
                    // For a match such as "id=123" this returns "123", and for "a=b=c" it returns
                    // "b". A match with no "=" throws an out-of-bounds exception, which is caught
                    // below and yields null.
                    return split[1];
                }
            }
        } catch (Exception exception) {
            MibeFenLog.ignore(exception);
        }
        return null;
    }

    @Override
    public String getAdSource(Object obj) {
        // The lookup order is the cached id first, then the holder name (only for cached ads),
        // then a regex over the config tag. The first non-empty result is kept in cachedId.
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        if (fromCache && adHolder != null) {
            cachedId = adHolder.getName();
        }
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        String pubAdUnitId = adConfig.getCid(obj, getMediatorSdk(), AdFormat.BANNER);
        if (pubAdUnitId != null) {
            cachedId = extractId(pubAdUnitId);
        }
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        // Returns an empty string rather than null when no source yields an id.
        return "";
    }

    @Override
    public void setTag(String tag) {
        if (adHolder != null) {
            adHolder.setTag(tag);
        }
    }

    public void setActivity(Activity activity) {

    }

    public String getPlacement() {
        return null;
    }

    public String getRefId() {
        return null;
    }
}
