/*
 * Turns a JSON ad response into the values the rest of the SDK reads through the BaseAdInfo
 * getters. setAdView accepts either a JSON string or a JSONObject and narrows it to the first
 * entry of its "ads" array. It then sets the data type from the ad format and pulls out publisher
 * content, creative id and impression id. For banners it may also replace the stored JSON with the
 * parsed publisher content and read a video flag. Parsing happens only while adJson is null, so
 * repeated calls do nothing until release clears it. Several getters return fields unrelated to
 * their names, for example getVersion returns the impression id.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMarkupParser2 extends BaseAdInfo<Object> {

    private static final String METAINFO_KEY = "metaInfo";
    private static final String CRID_KEY = "creativeId";
    private static final String IMPRESSIONID_KEY = "impressionId";
    private static final String PUBCONTENT_KEY = "pubContent";
    private static final String VIDEO_KEY = "isVideo";
    public final AdSdk sdk;
    public final AdFormat adFormat;
    public JSONObject adJson;
    public String impressionId;
    public String creativeId;
    public String pubContent;
    public AdDataType dataType = AdDataType.UNKNOWN;
    public CreativeType mediaType = CreativeType.UNKNOWN;
    public AdType2 nativeAdType = null;
    public final AdConfigProvider adConfig;

    public AdMarkupParser2(AdConfigProvider adConfig, AdSdk sdk,
                           AdFormat adFormat) {
        this.adConfig = adConfig;
        this.sdk = sdk;
        this.adFormat = adFormat;
    }

    @Override
    public void setAdView(WeakReference<Object> adObjectRef) {
        // Without a config provider that has a tag config, nothing is parsed and every field keeps
        // its default.
        if (adJson == null && adConfig != null && adConfig.getTagConfig() != null) {
            try {
                if (adObjectRef.get() instanceof String) {
                    adJson = new JSONObject((String) adObjectRef.get());
                    // If the lookup yields no array or an empty one, an exception is thrown and
                    // swallowed below, with adJson still holding the whole response, so the later
                    // steps read the top-level object instead.
                    JSONArray ads = (JSONArray) NetworkUtilsKt.findJsonValue(adJson, "ads");
                    JSONObject adObject = ads.getJSONObject(0);
                    if (adObject != null) {
                        adJson = adObject;
                    }
                } else if (adObjectRef.get() instanceof JSONObject) {
                    // A JSONObject input is used as is; narrowing to the first ad only reassigns
                    // this field and does not alter the caller's object.
                    adJson = (JSONObject) adObjectRef.get();
                    JSONArray ads = (JSONArray) NetworkUtilsKt.findJsonValue(adJson, "ads");
                    JSONObject adObject = ads.getJSONObject(0);
                    if (adObject != null) {
                        adJson = adObject;
                    }

                }
            } catch (Exception e) {
                MibeFenLog.ignore(e);
            }
            // adJson is still null here when the referent was neither a String nor a JSONObject,
            // or when the string was not valid JSON.
            if (adJson != null) {
                if (adFormat == AdFormat.NATIVE) {
                    nativeAdType = AdType2.NATIVE_AD;
                    dataType = AdDataType.JSON;
                } else {
                    dataType = AdDataType.MRAID;
                }
                // optString returns an empty string for a missing key, so pubContent is non-null
                // here; only values beginning with "http" are dropped.
                pubContent = adJson.optString(PUBCONTENT_KEY);
                if (pubContent.startsWith("http")) {
                    pubContent = null; //when pub content is a url we don't want to use it
                }

                // creativeId starts as the top-level creativeId and is then overridden by an OMSDK
                // macro value when one exists.
                parseMetaInfo(adJson.optJSONObject(METAINFO_KEY), adJson.optString(CRID_KEY));
                impressionId = adJson.optString(IMPRESSIONID_KEY);

                try {
                    if (adFormat == AdFormat.BANNER) {
                        // The type fields are set before the publisher content is parsed, so they
                        // keep their banner values even if that parse throws and leaves adJson
                        // unchanged.
                        dataType = AdDataType.JSON;
                        nativeAdType = AdType2.NATIVE_BANNER_AD;
                        if (pubContent != null) {
                            adJson = new JSONObject(pubContent);
                        }
                        // If the lookup does not yield a Boolean, the cast or unboxing throws and
                        // mediaType stays UNKNOWN.
                        boolean isVideo = (Boolean) NetworkUtilsKt.findJsonValue(adJson, VIDEO_KEY);
                        if (isVideo) {
                            mediaType = CreativeType.VIDEO;
                        }
                    }

                } catch (Exception e) {
                    MibeFenLog.ignore(e);
                }
            }
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public AdDataType getAdDataType() {
        return this.dataType;
    }

    @Override
    public CreativeType getFormat() {
        return mediaType;
    }

    @Override
    public String getName() {
        return creativeId;
    }

    @Override
    public AdType2 getRefData() {
        return this.nativeAdType;
    }

    @Override
    public Object getData() {
        return adJson;
    }

    @Override
    public String getVersion() {
        return impressionId;
    }

    @Override
    public String getSdkVersion() {
        return pubContent;
    }

    @Override
    public void release() {
        // Clearing adJson re-enables parsing in setAdView; dataType and nativeAdType are not reset
        // here.
        adJson = null;
        impressionId = null;
        creativeId = null;
        pubContent = null;
        mediaType = CreativeType.UNKNOWN;
    }

    /**
     * The creativeId argument is the fallback. A non-empty metaInfo.omsdkInfo.macros
     * "#CREATIVE_ID" wins, otherwise "$CREATIVE_ID" is used. For example, macros
     * {"$CREATIVE_ID":"c9"} with adCrid "a1" gives creativeId "c9".
     */
    public final void parseMetaInfo(JSONObject metaJson, String adCrid) {
        try {
            creativeId = adCrid;
            if (metaJson != null) {
                JSONObject omsdkInfo = metaJson.optJSONObject("omsdkInfo");
                if (omsdkInfo != null) {
                    JSONObject omsdkMacros = omsdkInfo.optJSONObject("macros");
                    if (omsdkMacros != null) {
                        String realCrId = omsdkMacros.optString("#CREATIVE_ID");
                        if (TextUtils.isEmpty(realCrId)) {
                            realCrId = omsdkMacros.optString("$CREATIVE_ID");
                            if (TextUtils.isEmpty(realCrId)) {
                                // Both macros are empty, so the fallback already stored above is
                                // kept.
                                return;
                            }
                        }
                        creativeId = realCrId;
                    }
                }
            }
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

}
