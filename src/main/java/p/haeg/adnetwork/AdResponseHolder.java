/*
 * Pulls an ad's JSON description out of an AppLovin ad object by reflection and keeps the fields
 * read from it. setAdView does the work once. It finds an AppLovinAdBase reachable from the given
 * object and locates a JSON object in it using the raw config. It accepts that object when the
 * zone key matches expectedAdId, or otherwise searches all candidates for one that does. It then
 * reads ad_id, html, xml and video from each entry of the ads array. A remote video URL is stored
 * on the first entry as video_real_url, while a local file path triggers a reflective search for a
 * matching http URL. The getters expose these fields, and release clears them so setAdView can run
 * again.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.sdk.AppLovinAdBase;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponseHolder extends BaseAdInfo<Object> {
    public final AdNetworkConfig10 config;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final ApplovinFullScreenRefIds refIds;
    public final String expectedAdId;
    public JSONObject adJson;
    public String adId, html, xml;
    public boolean isVideo;
    public JSONObject videoAdJson;
    public JSONObject mediaJson = null;
    public AppLovinAdBase appLovinAd = null;

    public AdResponseHolder(AdNetworkConfig10 config, AdSdk adSdk, AdFormat adFormat, ApplovinFullScreenRefIds refIds, String expectedAdId) {
        this.config = config;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.refIds = refIds;
        this.isVideo = false;
        this.expectedAdId = expectedAdId;
    }

    @Override
    public void setAdView(WeakReference<Object> object) {
        // Once adJson is set, later calls do nothing; release() nulls it to allow a new
        // extraction. Because adJson is assigned before parsing starts, even a malformed ads array
        // ends further attempts.
        if (adJson == null) {
            // Without the AppLovin class on the classpath nothing is extracted and every field
            // stays unset.
            if (AdUtils.isClassLoadable("com.applovin.impl.sdk.AppLovinAdBase")) {
                Object targetObject = object.get();
                if (!(object.get() instanceof AppLovinAdBase)) {
                    // When the given object is not itself the AppLovin ad, its fields are searched
                    // for one; if none is found, the original object is searched for JSON instead.
                    appLovinAd = ReflectionSearch.findInstanceCached(refIds.getObj(), AppLovinAdBase.class, object.get(), config.getCoreConfig().getActualMd(adSdk, adFormat));
                    if (appLovinAd != null) {
                        targetObject = appLovinAd;
                    }
                }
                mediaJson = AdDataParser.findJsonObject(
                        targetObject,
                        config.getRawConfig().getMe(),
                        config.getRawConfig().getKeys(),
                        config.getRawConfig().getActualMd(adSdk, adFormat)
                );
                if (mediaJson != null) {
                    // The JSON is accepted when the object is the AppLovin mediation adapter, when
                    // no id is expected, or when the zone key matches ignoring case. Otherwise
                    // mediaJson is replaced by findMatchingAd's result, and a null result leaves
                    // mediaJson null and ends the method.
                    if ((AdUtils.isClassLoadable("com.google.ads.mediation.applovin.AppLovinMediationAdapter") && object.get() instanceof AppLovinMediationAdapter)
                            || TextUtils.isEmpty(expectedAdId)
                            || MaxAdHelper.INSTANCE.getAdZoneKey(mediaJson).equalsIgnoreCase(expectedAdId)
                            || (mediaJson = findMatchingAd(targetObject)) != null) {
                        isVideo = false;
                        adJson = mediaJson;
                        try {
                            JSONArray ads = adJson.getJSONArray("ads");
                            String video = null;
                            // Each entry overwrites adId, html and xml, so after the loop they
                            // hold the last entry's values.
                            for (int i = 0; i < ads.length(); i++) {
                                JSONObject adData = ads.getJSONObject(i);
                                adId = adData.optString("ad_id");
                                html = adData.optString("html");
                                loadHtmlContent(html, targetObject);
                                xml = adData.optString("xml");
                                video = adData.optString("video");
                                // A video value not starting with file is taken as a remote URL.
                                // It is written onto the first entry even when it came from a
                                // later one, and video is reset so the local-file lookup below is
                                // skipped. When an xml payload is present, the ad is not counted
                                // as video.
                                if (!TextUtils.isEmpty(video) && !video.startsWith("file")) {
                                    adJson.optJSONArray("ads").getJSONObject(0).put("video_real_url", video);
                                    isVideo = TextUtils.isEmpty(xml);
                                    videoAdJson = adJson.optJSONArray("ads").getJSONObject(0);
                                    video = null;
                                }
                            }
                            // Video is only a local file: look up its remote URL in the ad object
                            if (adJson != null && TextUtils.isEmpty(xml) && !TextUtils.isEmpty(video)) {
                                String[] videoSplits = video.split("/");
                                int videoExt = videoSplits[videoSplits.length - 1].indexOf("_");
                                // The extension is the text after the first underscore in the last
                                // path segment, so a segment abc_mp4 gives mp4 and a_b_c gives
                                // b_c; without an underscore mp4 is assumed.
                                String extension = (videoExt != -1) ? videoSplits[videoSplits.length - 1].substring(videoExt + 1) : "mp4";
                                ReflectionResult<String> textResult = MapSearchUtils.findFirst(refIds.getCreativeId(), targetObject, extension, 8);
                                // Only a found value starting with http is taken as the remote
                                // URL; anything else leaves isVideo as set by the loop.
                                if (textResult != null && textResult.getValue() != null && textResult.getValue().startsWith("http")) {
                                    adJson.optJSONArray("ads").getJSONObject(0).put("video_real_url", textResult.getValue());
                                    isVideo = true;
                                    videoAdJson = adJson.optJSONArray("ads").getJSONObject(0);
                                }
                            }
                        } catch (JSONException | NullPointerException e) {
                            MibeFenLog.ignore(e);
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the first JSON object found in managerObj whose zone key equals expectedAdId
     * ignoring case, or null when none does; setAdView calls it only when expectedAdId is
     * non-empty.
     */
    public final JSONObject findMatchingAd(Object managerObj) {
        for (JSONObject jsonObj : AdDataParser.findAllJson(managerObj, config.getRawConfig().getMe(), config.getRawConfig().getKeys(), 25)) {
            String extractedId = MaxAdHelper.INSTANCE.getAdZoneKey(jsonObj);
            if (extractedId.equalsIgnoreCase(expectedAdId)) {
                return jsonObj;
            }
        }
        return null;
    }

    @Override
    public CreativeType getFormat() {
        // Only a remote video URL found by setAdView makes this VIDEO.
        return isVideo ? CreativeType.VIDEO : CreativeType.UNKNOWN;
    }

    @Override
    public String getName() {
        return (adId != null) ? adId : "";
    }

    @Override
    public Object getData() {
        // Returns the ads entry that carries video_real_url, or null when no remote video was
        // found.
        return videoAdJson;
    }

    @Override
    public String getSdkVersion() {
        return html;
    }

    @Override
    public String getBundleId() {
        return xml;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void release() {
        // isVideo is not reset here; clearing adJson lets setAdView extract again.
        adJson = null;
        videoAdJson = null;
        adId = null;
        html = null;
        xml = null;
        mediaJson = null;
        appLovinAd = null;
    }

    public JSONObject getMediaJson() {
        return mediaJson;
    }

    public Object getAppLovinAd() {
        return appLovinAd;
    }

    public JSONObject getAdJson() {
        return adJson;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Returns true when the extracted xml is non-empty, since getBundleId returns xml.
     */
    public boolean hasXml() {
        return !TextUtils.isEmpty(getBundleId());
    }

    public final void loadHtmlContent(String htmlContent, Object input) {
        // A lookup runs only with non-empty html and a getHTagConfig() value; html then takes the
        // found value, which may itself be null.
        if (!TextUtils.isEmpty(htmlContent) && ((config != null) && config.getHTagConfig() != null)) {
            RefStringConfigAdNetworksDetails htmlConfig = config.getHTagConfig();
            ReflectionResult<String> textResult = MapSearchUtils.findFirst(refIds.getTag(), input, htmlConfig.getKey(), htmlConfig.getMd());
            if (textResult != null) {
                html = textResult.getValue();
            }
        }
    }
}
