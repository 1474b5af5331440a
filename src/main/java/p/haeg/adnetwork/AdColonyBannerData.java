/*
 * Pulls creative metadata out of a loaded banner. The constructor fetches the banner config from
 * the shared adapter registry. setAdView then searches the supplied object for the banner view,
 * finds a JSON object inside it using the config's keys and depth limits, and copies the session
 * id, URL, size, serve time and raw creative id into public fields. getData exposes only the URL,
 * and destroy only refetches the config, leaving the parsed fields in place.
 */
package p.haeg.adnetwork;

import com.adcolony.sdk.AdColonyAdView;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdColonyBannerData implements AdViewWrapper2<Object> {

    public String rawCreativeId;
    public String adUrl;
    public String adSessionId;
    public double serveTime;
    public int width = 0;
    public int height = 0;
    public final AdSdk adSdk;
    public BannerConfig2 adapter;

    public AdColonyBannerData(AdSdk adSdk) {
        this.adSdk = adSdk;
        loadAdapter();
    }

    @Override
    public HeaderBiddingProperties getAdDataProvider() {
        return null;
    }

    @Override
    public void setAdView(WeakReference<Object> mImpl) {

        // Returns early when the reference was never set or has been cleared, or when the banner
        // class cannot be loaded, so the typed lookup below runs only when that SDK is on the
        // classpath.
        if (mImpl == null || mImpl.get() == null || !AdUtils.isClassLoadable("com.adcolony.sdk.AdColonyAdView"))
            return;

        AdObjectType re = AdObjectType.ADCOLONY_BANNER_OBJECT;

        // adapter must be non-null here; it is assigned in the constructor and again by destroy,
        // and its view and data configs drive both searches.
        AdColonyAdView ad = ReflectionSearch.findInstanceCached( re, AdColonyAdView.class, mImpl.get(), adapter.getViewConfig().getMd());
        if (ad == null) return;
        JSONObject data = AdDataParser.findJson(AdObjectType.ADCOLONY_BANNER_JSON, ad, adapter.getDataConfig().getMe(), adapter.getDataConfig().getKeys(), adapter.getDataConfig().getActualMd(adSdk, AdFormat.BANNER));

        if (data == null) return;

        try {
            adSessionId = data.optString("ad_session_id", null);
            adUrl = data.optString("url", null);
            width = data.optInt("width", 0);
            height = data.optInt("height", 0);
            // serveTime and rawCreativeId keep their earlier values when info or device_info is
            // absent; a JSONException from a non-object info value is swallowed, keeping whatever
            // fields were already assigned above.
            if (data.has("info") && data.getJSONObject("info").has("device_info")) {
                JSONObject info = data.getJSONObject("info").getJSONObject("device_info");
                serveTime = info.optDouble("serve_time", 0d);
                rawCreativeId = info.optString("raw_ad_creative_id", "");
            }
        } catch (JSONException ignore) {
        }
    }

    @Override
    public Object getData() {
        return adUrl;
    }

    @Override
    public void destroy() {
        loadAdapter();
    }

    public String getRawCreativeId() {
        return rawCreativeId;
    }

    public String getAdUrl() {
        return adUrl;
    }


    public String getAdSessionId() {
        return adSessionId;
    }

    public final void loadAdapter() {
        adapter = (BannerConfig2) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.ADCOLONY, AdFormat.BANNER);
    }
}
