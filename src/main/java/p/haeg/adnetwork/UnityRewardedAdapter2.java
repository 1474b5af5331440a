/*
 * Pulls two identifiers from a rewarded ad object using the RewardedNetworkConfig from
 * AdSdkManager2. setAdView searches the ad's URLs for a value stored in cachedData and derives
 * cachedToken from it with the config regex. getViewId looks up a tag and caches it in cachedKey.
 * getName returns the token and getData the raw value. release clears those two but not cachedKey,
 * and destroy only reloads the config.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnityRewardedAdapter2 extends BaseAdInfo<Object> {

    public String cachedToken;
    public String cachedData = null;
    public String cachedKey = null;
    public RewardedNetworkConfig vuConfig;
    public final AdSdk sdk;

    public UnityRewardedAdapter2(AdSdk adProvider) {
        this.sdk = adProvider;
        loadConfig();
    }

    @Override
    public void setAdView(WeakReference<Object> adRef) {
        // cachedData is written from a callback. If that callback has not run yet, extractId
        // receives null and cachedToken stays null until a later call. A new search starts only
        // while cachedData is null.
        if (cachedData == null) {
            UrlCollector.collectUrlsAsync(adRef.get(), vuConfig.getUrlsConfig().getActualMd(sdk, AdFormat.REWARDED),
                    metaDataSet -> MapSearchUtils.findAsync(AdObjectType.UNITY_REWARDED_CID, metaDataSet, vuConfig.getCidConfig().getKey(), vuConfig.getCidConfig().getMl(), vuConfig.getCidConfig().getActualMd(sdk, AdFormat.REWARDED),
                    searchResult -> cachedData = (searchResult != null) ? searchResult.getValue() : null));
        }
        if (cachedToken == null) {
            cachedToken = extractId(cachedData);
        }
    }

    @Override
    public void destroy() {
        loadConfig();
    }

    @Override
    public String getName() {
        return cachedToken;
    }

    @Override
    public Object getData() {
        return cachedData;
    }

    @Override
    public void release() {
        cachedData = null;
        cachedToken = null;
    }

    public final void loadConfig() {
        vuConfig = (RewardedNetworkConfig) AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.UNITY, AdFormat.REWARDED);
    }

    /**
     * Example: a regex match of "cid=abc" splits into "cid" and "abc" and returns "abc"; "a=b=c"
     * returns "b".
     */
    public final String extractId(String mediationdata) {
        if (mediationdata == null) {
            return null;
        }
        Matcher match = Pattern.compile(vuConfig.getCidConfig().getReg()).matcher(mediationdata);
        // Takes the text after the first '='; a match with no '=' or an empty value
        // yields null.
        if (!match.find() || match.group(0) == null) {
            return null;
        }
        String[] parts = match.group(0).split("=");
        return parts.length > 1 ? parts[1] : null;
    }

    /**
     * A non-empty cachedKey is returned without searching. Otherwise the tag value found on adRef
     * has the first match of the tag regex removed. For example, "tag:X" with the regex "^tag:"
     * gives "X". An empty result is cached but searched again on the next call.
     */
    @Override
    public String getViewId(Object adRef) {
        if (!TextUtils.isEmpty(cachedKey)) {
            return cachedKey;
        }
        ReflectionResult<String> searchResult = MapSearchUtils.findFirstInternal(AdObjectType.UNITY_REWARDED_TAG, adRef, vuConfig.getTagConfig().getKey(), false, vuConfig.getTagConfig().getMl(), vuConfig.getTagConfig().getActualMd(sdk, AdFormat.REWARDED));
        if (searchResult == null) {
            return null;
        }
        cachedKey = searchResult.getValue().replaceFirst(vuConfig.getTagConfig().getReg(), "");
        return cachedKey;
    }
}
