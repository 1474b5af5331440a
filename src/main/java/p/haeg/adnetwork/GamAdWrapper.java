/*
 * Wraps one loaded ad for a mediated network, holding the ad weakly and building an
 * ImpressionTracker from the helper config, SDK, format and object type. getAdSource extracts an
 * id from the ad through the helper and the helper's configured regex, then caches it in
 * parsedValue until onAdLoaded or destroy resets it. Filter data and SDK version come from the
 * tracker; placement, creative id, size and mediator SDK come from adConfig.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamAdWrapper extends AdWrapperBase {

    /**
     * Cached result of getAdSource; null or empty means the next call extracts it again.
     */
    public String parsedValue;

    public final AdNetworkBaseConfig adHelper;

    public final AdInstanceInfo adConfig;

    public final ImpressionTracker adWrapper;

    public GamAdWrapper(
            Object ad,
            List<String> topScreens,
            AdInstanceInfo adConfig,
            AdNetworkBaseConfig adHelper,
            AdFormat adFormat,
            AdObjectType adObjectType,
            EventBus eventBus
    ) {
        super(topScreens, eventBus);
        this.setAdView(new WeakReference<Object>(ad));
        this.adConfig = adConfig;
        this.adHelper = adHelper;
        adWrapper = new ImpressionTracker(
                adHelper,
                adConfig.getSdk(),
                adFormat,
                adObjectType
        );
    }

    public void destroy() {
        super.destroy();
        // Resets the cached source before clearing the per-instance ad info.
        parsedValue = null;
        adConfig.clear();
    }

    public boolean isAdAvailable() {
        // Returns false only when filter data exists and reports a whitelisted advertiser; with no
        // tracker or no filter data the ad counts as available.
        if (adWrapper != null) {
            AdFilterData networkInfo = adWrapper.getNetworkInfo();
            if (networkInfo != null) {
                return !networkInfo.isAdvertiserWhitelisted();
            }
        }
        return true;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    public String getBidToken() {
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public String getAdUnitId() {
        return adConfig.getPlacementId();
    }

    public AdViewWrapper2<?> getAdapterBase() {
        return adWrapper;
    }

    public String getAdapterVersion() {
        return adWrapper != null ? adWrapper.getSdkVersion() : null;
    }

    @Override
    public AdFilterData getFilterData() {
        return adWrapper != null ? adWrapper.getNetworkInfo() : null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        if (adWrapper != null) {
            if (getAdViewRef() != null) {
                adWrapper.setAdView(getAdViewRef());
            }
        }
        parsedValue = null;
    }

    @Override
    public String getCreativeId() {
        return adConfig.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        // Always asks for the REWARDED format's size, falling back to adConfig's default.
        return adConfig.getSizeInfoOrDefault(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adConfig.getSdk();
    }

    /**
     * Applies the configured regex and returns the text after the first '=' of the whole match.
     * For example, a match "cid=123" yields "123". Returns null when nothing matches or the match
     * has no value after '='.
     */
    public final String parseValue(String jsonString) {
        // The pattern is compiled again on every call, from the helper's current regex.
        Pattern firstValuePattern = Pattern.compile(adHelper.getCidConfig().getReg());
        Matcher firstValueMatcher = firstValuePattern.matcher(jsonString);

        if (firstValueMatcher.find()) {
            String firstValue = firstValueMatcher.group(0);
            if (firstValue != null) {
                // When the match holds more than one '=', only the text between the first and
                // second one is returned, e.g. "k=1=2" gives "1".
                String[] parts = firstValue.split("=");
                return parts.length > 1 ? parts[1] : null;
            }
        }
        return null;
    }

    @Override
    public String getAdSource(Object ad) {
        // An empty cached value counts as missing, so extraction is tried again.
        if (!TextUtils.isEmpty(parsedValue)) {
            return parsedValue;
        } else {
            String value = adHelper.getCid(ad, getMediatorSdk(), AdFormat.REWARDED);
            if (value != null) {
                // A null from the helper leaves the cache unchanged, which is still null or empty
                // at this point.
                parsedValue = parseValue(value);
            }
            return parsedValue;
        }
    }

    @Override
    public void setTag(String value) {
        if (adWrapper != null) {
            adWrapper.setTag(value);
        }
    }

    public String getAdLoadId() {
        return null;
    }
}
