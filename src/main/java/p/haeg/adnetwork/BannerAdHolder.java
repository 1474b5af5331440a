/*
 * Pulls ad data for an AppLovin banner out of a view object by reflection and keeps it: the ad
 * JSON, its ad_id and the creative HTML. setAdView does the extraction once, and later calls
 * return early until clearData nulls the cached values. Search keys, depths and the HTML exclusion
 * marker all come from the BannerConfig5 given at construction.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.sdk.AppLovinAd;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BannerAdHolder implements AdViewWrapper2<Object> {

    public final BannerConfig5 adConfig;
    public JSONObject adJson;
    public final AdSdk adSdk;
    public String adId;
    public String html;

    public BannerAdHolder(BannerConfig5 adConfig, AdSdk adSdk) {
        this.adConfig = adConfig;
        this.adSdk = adSdk;
    }

    public String getAdId() {
        return adId;
    }

    public String getHtml() {
        return html;
    }

    public void clearData() {
        adJson = null;
        adId = null;
        html = null;
    }

    @Override
    public void setAdView(WeakReference<Object> adViewWeakRef) {
        // adJson serves as the done flag; it stays null when no JSON was found, so a later call
        // tries again.
        if (adJson != null) {
            return;
        }

        // When the AppLovin SDK class cannot be loaded the whole search is skipped and all fields
        // stay null.
        if (AdUtils.isClassLoadable("com.applovin.sdk.AppLovinAd")) {
            AppLovinAd appLovinAd = ReflectionSearch.findInstanceCached(AdObjectType.APPLOVIN_BANNER_AD_OBJECT, AppLovinAd.class, adViewWeakRef.get(), 9);

            ReflectionResult<String> reflectionResult = MapSearchUtils.findFirstInternal(
                    AdObjectType.APPLOVIN_BANNER_TAG,
                    adViewWeakRef.get(),
                    adConfig.getHtmlDetails().getKey(),
                    false,
                    adConfig.getHtmlDetails().getMl(),
                    adConfig.getHtmlDetails().getActualMd(adSdk, AdFormat.BANNER));

            // HTML is kept only if it is non-empty and does not contain the configured reg string;
            // otherwise the JSON html field may fill it below.
            if (reflectionResult != null && !TextUtils.isEmpty(reflectionResult.getObject()) && !reflectionResult.getObject().contains(adConfig.getHtmlDetails().getReg())) {
                this.html = reflectionResult.getObject();
            }

            adJson = AdDataParser.findJson(AdObjectType.APPLOVIN_BANNER_AD_JSON, appLovinAd, adConfig.getTagDetails().getMe(), adConfig.getTagDetails().getKeys(), adConfig.getTagDetails().getActualMd(adSdk, AdFormat.BANNER));

            if (adJson != null) {
                // optString gives an empty string when ad_id is absent.
                this.adId = adJson.optString("ad_id");
                // Fallback: the JSON's html value is used only when reflection gave no usable
                // HTML.
                if (TextUtils.isEmpty(html)) {
                    if (adJson.has("html")) {
                        html = adJson.optString("html");
                    }
                }
            }
        }
    }

    @Override
    public Object getData() {
        return adJson;
    }

    @Override
    public HeaderBiddingProperties getAdDataProvider() {
        return null;
    }

    @Override
    public void destroy() {

    }
}
