/*
 * Pulls a rewarded ad's server JSON and derives its creative id and whether it has video. For
 * IRONSOURCE, the JSON comes from an AdData found inside the LevelPlay cached object; for other
 * SDKs, it comes from a map search keyed by the config key with the placement id filled in. The
 * URL-encoded adMarkup string is decoded and replaced by a parsed object, and the first bid
 * supplies the creative id and video data. Parsing runs only while serverJson is null; release
 * clears it and the derived fields so the next setAdView parses again.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdJsonParser extends BaseAdInfo<Object> {
    public final AdFormat format;
    public final AdSdk sdk;
    public final String placementId;
    public JSONObject serverJson;
    public String creativeId = null;
    public RewardedAdConfig2 config;
    /**
     * Set by parseVideoSource; getFormat reports VIDEO only when this is true.
     */
    public boolean hasVideo = false;

    public RewardedAdJsonParser(RewardedAdConfig2 config, AdSdk sdk, AdFormat format, String placementId) {
        this.config = config;
        this.sdk = sdk;
        this.format = format;
        this.placementId = placementId;
    }

    @Override
    public CreativeType getFormat() {
        return hasVideo ? CreativeType.VIDEO : CreativeType.UNKNOWN;
    }

    @Override
    public String getName() {
        return creativeId;
    }

    @Override
    public void destroy() {
        // Reloads the config from the shared manager; the parsed data is cleared by release, not
        // here.
        loadConfig();
    }

    @Override
    public void setAdView(WeakReference<Object> adView) {
        // Skips all work once serverJson is set, so the data is extracted at most once per release
        // cycle.
        if (serverJson == null) {
            String json = null;
            // The IRONSOURCE branch ignores adView and searches the helper's cached object,
            // passing 3 to the reflection search.
            if (this.sdk == AdSdk.IRONSOURCE) {
                Object ad = LevelPlayAdHelper.INSTANCE.getCachedObjectOrLoad();
                AdData data = ReflectionSearch.findInstanceOrNull(AdData.class, ad, 3);
                if (data == null) {
                    return;
                }
                json = data.getServerData();
            } else {
                // The config key is a format string with the placement id filled in; for example,
                // "%s_data" with "p1" gives "p1_data".
                String key = String.format(config.getRawDetails().getKey(), placementId);
                ReflectionResult<String> adServerData = MapSearchUtils.findFirst(AdObjectType.IRONSOURCE_REWARDED_CID, adView.get(), key,
                        config.getRawDetails().getActualMd(this.sdk, this.format));
                if (adServerData != null) {
                    json = adServerData.getValue();
                }
            }
            // Null or empty data leaves serverJson null, so the next call tries again.
            if (!TextUtils.isEmpty((json))) {
                try {
                    // serverJson is assigned before the markup steps, so an error in them still
                    // leaves it set and later calls skip parsing.
                    serverJson = new JSONObject(json);

                    // A missing adMarkup becomes "", and new JSONObject("") throws JSONException,
                    // which is caught below.
                    String adMarkupStr = URLDecoder.decode(serverJson.optString("adMarkup", ""), "utf-8");
                    JSONObject adMarkupObj = new JSONObject(adMarkupStr);

                    // Replaces the encoded string with the parsed object, so getData returns the
                    // nested markup.
                    serverJson.put("adMarkup", adMarkupObj);

                    if (serverJson.getJSONObject("adMarkup").has("seatbid")
                            && serverJson.getJSONObject("adMarkup").getJSONObject("seatbid").has("bid")) {
                        JSONArray jsonArray = serverJson.getJSONObject("adMarkup").getJSONObject("seatbid").getJSONArray("bid");
                        if (jsonArray.length() > 0) {
                            JSONObject bid = jsonArray.getJSONObject(0);
                            // Prefers the "creativeId" key and falls back to "crid"; optString
                            // gives "" if the value is absent.
                            creativeId = bid.optString(!bid.has("creativeId") ? "crid" : "creativeId");
                            parseVideoSource(bid);
                        }
                    }

                } catch (JSONException | UnsupportedEncodingException e) {
                    MibeFenLog.ignore(e);
                }
            }
        }
    }

    @Override
    public AdType2 getRefData() {
        return AdType2.REWARDED_AD_JSON;
    }

    @Override
    public Object getData() {
        return this.serverJson;
    }

    @Override
    public void release() {
        this.serverJson = null;
        this.creativeId = null;
        this.hasVideo = false;
    }

    public final void parseVideoSource(JSONObject bid) {
        try {
            // Any missing step in ext, videoData or videoSource throws and is caught, leaving
            // hasVideo unchanged.
            JSONObject jsonObject = bid.getJSONObject("ext").getJSONObject("videoData").getJSONObject("videoSource");

            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);

                // Any non-empty string value, or any value of another type, marks video. For
                // example, {"a":"","b":5} sets hasVideo because of b.
                if (value instanceof String) {
                    if (!((String) value).isEmpty()) {
                        hasVideo = true;
                    }
                } else {
                    hasVideo = true;
                }
            }
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    public final void loadConfig() {
        // The cast assumes the adapter object registered for IRONSOURCE rewarded ads is a
        // RewardedAdConfig2.
        this.config = (RewardedAdConfig2) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }
}
