/*
 * Wraps an interstitial ad object and answers the base wrapper's queries about it. Unit id,
 * creative id, size and SDK come from AdInstanceInfo, while filter data and tags go through an
 * ImpressionTracker built from the config. The ad source id is cached: onAdLoaded fills it from
 * the instance info, getAdSource otherwise extracts it with a configured regex, and destroy clears
 * both the cache and the instance info.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamInterstitialAdapter extends AdWrapperBase {


    public final AdInstanceInfo adInstanceInfo;
    public final GamConfig configHolder;
    /**
     * Cache for getAdSource. It stays null until onAdLoaded runs or an extraction succeeds, and
     * destroy resets it.
     */
    public String cachedAdId;
    public final ImpressionTracker adapterDelegate;

    public GamInterstitialAdapter(Object adObject, List<String> me, AdInstanceInfo adInstanceInfo, GamConfig configHolder, EventBus eventBus) {
        super(me, eventBus);
        setAdView(new WeakReference<>(adObject));
        this.adInstanceInfo = adInstanceInfo;
        this.configHolder = configHolder;
        this.adapterDelegate = new ImpressionTracker(configHolder, adInstanceInfo.getSdk(), AdFormat.INTERSTITIAL, AdObjectType.GAM_INTERSTITIAL_DELEGATE);
    }

    public void onAdDisplayed() {
    }

    public void destroy() {
        super.destroy();
        cachedAdId = null;
        adInstanceInfo.clear();
    }

    public String getAdContent() {
        return null;
    }

    /**
     * Returns false only when the tracker's filter data marks the advertiser as whitelisted; with
     * no filter data yet it returns true.
     */
    public boolean isAdAvailable() {
        if (adapterDelegate != null) {
            AdFilterData adInfo = adapterDelegate.getNetworkInfo();
            if (adInfo != null) {
                return !adInfo.isAdvertiserWhitelisted();
            }
        }
        return true;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Override
    public String getAdUnitId() {
        return adInstanceInfo.getPlacementId();
    }

    public String getAdTag() {
        return null;
    }

    public AdViewWrapper2<?> getDelegate() {
        return adapterDelegate;
    }

    @Override
    public String getCreativeId() {
        return adInstanceInfo.getCreativeId();
    }

    @Override
    public AdFilterData getFilterData() {
        if (adapterDelegate != null) {
            return adapterDelegate.getNetworkInfo();
        }
        return null;
    }

    @Override
    public void onAdLoaded(Object adView) {
        // The tracker gets the wrapper's weak ad-view reference only when both exist; the ad id is
        // cached either way.
        if (adapterDelegate != null && getAdViewRef() != null) {
            adapterDelegate.setAdView(getAdViewRef());
        }
        this.cachedAdId = adInstanceInfo.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk());
    }

    public String getAdUnitName() {
        return adInstanceInfo.getCreativeId();
    }

    @Override
    public AdDimensions getAdSize() {
        return adInstanceInfo.getSizeInfoOrDefault(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInstanceInfo.getSdk();
    }

    /**
     * Takes the first regex match and returns the text after its first '='. For example, a match
     * "cid=123" gives "123" and "a=b=c" gives "b", while a match without '=', or no match at all,
     * gives null. The pattern is compiled again on every call.
     */
    public final String extractValueFromRegex(String input) {
        final Matcher matcher = Pattern.compile(configHolder.getCidConfig().getReg()).matcher(input);
        if (matcher.find() && matcher.group(0) != null) {
            String group = matcher.group(0);
            String[] split = group.split("=");
            return split.length > 1 ? split[1] : null;
        }
        return null;
    }

    @Override
    public String getAdSource(Object adObject) {
        // A non-empty cached id wins, but an empty string counts as missing and extraction runs
        // again. When extraction yields null the cache stays null, so the next call retries.
        if (!TextUtils.isEmpty(cachedAdId)) {
            return cachedAdId;
        }
        String adInfo = configHolder.getCid(adObject, getMediatorSdk(), AdFormat.INTERSTITIAL);
        if(adInfo != null) {
            cachedAdId = extractValueFromRegex(adInfo);
        }
        return cachedAdId;
    }

    @Override
    public void setTag(String value) {
        if(adapterDelegate!=null){
            adapterDelegate.setTag(value);
        }
    }
}
