/*
 * Pulls ids out of a Unity banner ad object using keys, regexes and search depths from
 * BannerConfig. setAdView collects URLs from the view, searches them for a cid value and cuts the
 * matched id out with the config's regex; resolveTagId separately searches an object for a tag and
 * strips it with another regex. Results are cached in fields: reset clears the resolved and
 * matched ids, while nothing here clears tagId.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnityBannerIdResolver implements AdViewWrapper2<Object> {
    public final AdSdk adSdk;
    /**
     * Each cached id is computed only while still null, so later setAdView calls do not overwrite
     * it until reset.
     */
    public String resolvedId = null;
    public String matchedId = null;
    public String tagId = null;
    public BannerConfig unityAdapter;

    @Override
    public HeaderBiddingProperties getAdDataProvider() {
        return null;
    }

    @Override
    public Object getData() {
        return null;
    }

    public UnityBannerIdResolver(BannerConfig bannerConfig, AdSdk adSdk) {
        this.unityAdapter = bannerConfig;
        this.adSdk = adSdk;
    }

    @Override
    public void destroy() {
        refreshAdapter();
    }

    public String getMatchedId() {
        return this.matchedId;
    }

    public void reset() {
        this.resolvedId = null;
        this.matchedId = null;
    }

    public final void refreshAdapter() {
        // Reloads the banner config from the SDK manager; destroy only does this and keeps the
        // cached ids.
        this.unityAdapter = (BannerConfig) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.UNITY, AdFormat.BANNER);
    }

    @Override
    public void setAdView(WeakReference<Object> weakReference) {
        ReflectionResult<String> findFirstInternal;
        if (this.resolvedId == null) {
            // Once resolvedId is set, later views are not searched at all.
            findFirstInternal = MapSearchUtils.findFirstInternal(AdObjectType.UNITY_BANNER_CID, UrlCollector.collectUrls(weakReference.get(), this.unityAdapter.getUrlsConfig().getActualMd(this.adSdk, AdFormat.BANNER)), this.unityAdapter.getCidConfig().getKey(), false, this.unityAdapter.getCidConfig().getMl(), this.unityAdapter.getCidConfig().getActualMd(this.adSdk, AdFormat.BANNER));
            this.resolvedId = findFirstInternal != null ? findFirstInternal.getValue() : null;
        }
        if (this.matchedId == null) {
            // A null resolvedId leaves matchedId null too, so the next setAdView tries both again.
            this.matchedId = extractMatchedId(this.resolvedId);
        }
    }

    public final String extractMatchedId(String str) {
        if (str == null) {
            return null;
        }
        // The config regex is compiled on every call.
        Matcher matcher = Pattern.compile(this.unityAdapter.getCidConfig().getReg()).matcher(str);
        if (matcher.find() && matcher.group(0) != null) {
            // The first match is split on "=" and its second piece returned; example: "id=abc"
            // gives "abc", "id=a=b" gives "a", and "id" with no "=" gives null.
            String[] parts = matcher.group(0).split("=");
            return parts.length > 1 ? parts[1] : null;
        }
        return null;
    }

    public String resolveTagId(Object obj) {
        // A cached tag id is returned without searching; an empty one counts as absent and is
        // searched again.
        if (!TextUtils.isEmpty(this.tagId)) {
            return this.tagId;
        }
        ReflectionResult<String> findFirstInternal = MapSearchUtils.findFirstInternal(AdObjectType.UNITY_BANNER_TAG, obj, this.unityAdapter.getTagConfig().getKey(), false, this.unityAdapter.getTagConfig().getMl(), this.unityAdapter.getTagConfig().getActualMd(this.adSdk, AdFormat.BANNER));
        // A miss leaves tagId unchanged, so the next call searches again.
        if (findFirstInternal == null) {
            return null;
        }
        // Only the first match of the tag regex is removed; the rest is cached and returned.
        String replaceFirst = findFirstInternal.getValue().replaceFirst(this.unityAdapter.getTagConfig().getReg(), "");
        this.tagId = replaceFirst;
        return replaceFirst;
    }
}
