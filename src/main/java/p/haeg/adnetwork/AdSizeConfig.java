/*
 * Holds a default width and height for each ad format, read from the "ad_default_size" object of
 * the SDK configuration. loadDefaultSizes must run before getWidth or getHeight. Until it does,
 * the size fields are null, and both getters return 0 through their catch blocks.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class AdSizeConfig {
    public JSONObject defaultSizes = new JSONObject();
    public AdDimensions bannerSize;
    public AdDimensions interstitialSize;
    public AdDimensions rewardedSize;

    /**
     * Expects banner, interstitial and rewarded sub-objects, each with a width and a height;
     * optInt gives 0 for a missing key. If the config object or any one of the three sub-objects
     * is missing, the NullPointerException handler sets all three sizes to 0 by 0, including any
     * already read.
     */
    public void loadDefaultSizes() {
        try {
            defaultSizes = AppConfig.instance.getSdkConfigHolder().getJsonObject("ad_default_size");
            bannerSize = new AdDimensions(defaultSizes.optJSONObject("banner").optInt("width"), defaultSizes.optJSONObject("banner").optInt("height"));
            interstitialSize = new AdDimensions(defaultSizes.optJSONObject("interstitial").optInt("width"), defaultSizes.optJSONObject("interstitial").optInt("height"));
            rewardedSize = new AdDimensions(defaultSizes.optJSONObject("rewarded").optInt("width"), defaultSizes.optJSONObject("rewarded").optInt("height"));
        } catch (NullPointerException e) {
            bannerSize = new AdDimensions(0, 0);
            interstitialSize = new AdDimensions(0, 0);
            rewardedSize = new AdDimensions(0, 0);
        }
    }

    public int getWidth(AdFormat adFormat) {
        try {
            // A null adFormat throws in the switch and, like a null size field, ends in the catch
            // that returns 0. Formats other than BANNER, INTERSTITIAL and REWARDED also give 0.
            switch (adFormat) {
                case BANNER:
                    return bannerSize.getWidth();
                case INTERSTITIAL:
                    return interstitialSize.getWidth();
                case REWARDED:
                    return rewardedSize.getWidth();
                default:
                    return 0;

            }
        } catch (Exception e) {
            return 0;
        }
    }

    public int getHeight(AdFormat adFormat) {
        try {
            switch (adFormat) {
                case BANNER:
                    return bannerSize.getHeight();
                case INTERSTITIAL:
                    return interstitialSize.getHeight();
                case REWARDED:
                    return rewardedSize.getHeight();
                default:
                    return 0;

            }
        } catch (Exception e) {
            return 0;
        }
    }
}
