/*
 * Extracts the creative of an ironSource banner from its SDK object. setAdView formats the
 * configured key with the placement and finds the matching string through MapSearchUtils. It
 * URL-decodes that string's "adMarkup" field, parses it as JSON and keeps the first bid under
 * seatbid.bid as adJson, together with its creative ID. init and destroy both reload the banner
 * config from AdSdkManager2.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class IronSourceBannerAdData extends BaseAdInfo<Object> {

    public String rawResponse = null;
    public String creativeId = null;
    public JSONObject adJson;
    public BannerAdNetworkDetails ironSourceConfig;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final String placement;

    public IronSourceBannerAdData(
        BannerAdNetworkDetails ironSourceConfig, AdSdk adSdk, AdFormat adFormat, String placement
    ) {
        this.ironSourceConfig = ironSourceConfig;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.placement = placement;
    }

    @Override
    public void init() {
        loadConfig();
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setAdView(WeakReference<Object> ref) {
        // Runs only while adJson is null, so a found bid is kept until release; an attempt that
        // finds nothing leaves adJson null and lets the next call try again.
        if (adJson == null) {
            try {
                // The configured key is a format pattern: "ad_%s" with placement "home" gives
                // "ad_home".
                String key = String.format(ironSourceConfig.getNetworkDetails().getKey(), placement);
                ReflectionResult<String> sr = MapSearchUtils.findFirst(
                        AdObjectType.IRONSOURCE_BANNER_OBJECT,
                        ref.get(),
                        key,
                        28);
                if (sr != null) {
                    String s = sr.getValue();
                    rawResponse = s;
                    JSONObject root = new JSONObject(s);
                    String adMarkupEncoded = root.optString("adMarkup");
                    // URLDecoder turns "+" into spaces and percent escapes into UTF-8 characters;
                    // a malformed escape throws, and the catch leaves adJson null.
                    String adMarkup = URLDecoder.decode(adMarkupEncoded, "utf-8");
                    if (!TextUtils.isEmpty(adMarkup)) {
                        JSONObject jsonObject = new JSONObject(adMarkup);
                        if (jsonObject.has("seatbid")) {
                            if (jsonObject.getJSONObject("seatbid").has("bid")) {
                                JSONArray bids = jsonObject.getJSONObject("seatbid").getJSONArray("bid");
                                if (bids.length() > 0) {
                                    JSONObject bid = bids.getJSONObject(0);
                                    adJson = bid;
                                    // Prefers a "creativeId" field and falls back to "crid";
                                    // optString gives an empty string when the chosen key is
                                    // absent.
                                    if (bid.has("creativeId")) {
                                        creativeId = adJson.optString("creativeId");
                                    } else {
                                        creativeId = adJson.optString("crid");
                                    }
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                MibeFenLog.ignore(e);
            }
        }
    }

    @Override
    public String getName() {
        // Returns an empty string until a bid is found, and again after release.
        return creativeId != null ? creativeId : "";
    }

    @Override
    public void release() {
        adJson = null;
        rawResponse = null;
        creativeId = null;
    }

    public final void loadConfig() {
        ironSourceConfig = (BannerAdNetworkDetails) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.IRONSOURCE, AdFormat.BANNER);
    }

    @Override
    public void destroy() {
        loadConfig();
    }
}
