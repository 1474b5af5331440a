/*
 * Holds the JSON extracted from a rewarded ad object and answers the creative type, name and
 * request id from it, with the adapter config used to locate the data.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookRewardedAd2 extends BaseAdInfo<Object> {

    public JSONObject responseData;
    public final AdSdk adSdk;
    public RewardedConfig5 adManager;

    public FacebookRewardedAd2(AdSdk adSdk) {
        this.adSdk = adSdk;
        // The config must be loaded here, because setAdView reads it.
        loadAdManager();
    }

    @Override
    public void setAdView(WeakReference<Object> ad) {
        // A cleared reference leaves the previous responseData in place.
        if (ad.get() == null) return;

        // Searches the ad object for the JSON using the config's paths for this sdk and the
        // rewarded format.
        responseData = AdDataParser.findJson(AdObjectType.FACEBOOK_REWARDED_JSON, ad.get(),
                adManager.getJsonConfig().getMe(),
                adManager.getJsonConfig().getKeys(),
                adManager.getJsonConfig().getActualMd(adSdk, AdFormat.REWARDED));
    }

    @Override
    public void destroy() {
       // Only reloads the config; responseData stays until release.
       loadAdManager();
    }

    @Override
    public CreativeType getFormat() {
        if (responseData == null) {
            return CreativeType.UNKNOWN;
        }
        // Returns VIDEO only when video_url is non-empty; a missing key yields "" and therefore
        // UNKNOWN.
        if (!responseData.optString("video_url", "").isEmpty()) {
            return CreativeType.VIDEO;
        }
        return CreativeType.UNKNOWN;
    }

    @Override
    public String getName() {
        if (responseData != null){
            // Returns null when "ct" is absent.
            return responseData.optString("ct", null);
        }
        return null;
    }

    @Override
    public Object getData() {
        return responseData;
    }

    @Override
    public String getVersion() {
        if (responseData != null){
            // optString without a default returns "" for a missing key, unlike getName, which
            // returns null.
            return responseData.optString("request_id");
        }
        return null;
    }

    @Override
    public void release() {
        responseData = null;
    }

    public final void loadAdManager(){
        adManager = (RewardedConfig5) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }
}
