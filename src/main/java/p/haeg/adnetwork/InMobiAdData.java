/*
 * Collects creative data for one network's ad object. On the first setAdView it looks for a
 * metadata JSON through the tag config and, from that JSON, sets the data type, creative id,
 * impression id and publisher content. If no JSON is found it falls back to reflection on the
 * interstitial's ad manager for the creative id and content. The getters only return these fields,
 * and release clears the strings and the JSON.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class InMobiAdData extends BaseAdInfo<Object> {

    public final AdConfigProvider adConfig;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public AdDataType adDataType = AdDataType.UNKNOWN;
    public JSONObject metaInfoJson;
    public final AdObjectType placementOrigin;
    public String creativeId;
    public String impressionId;
    public String pubContent;
    /**
     * Set only for native objects in banner or native format, and null otherwise.
     */
    public AdType2 nativeAdType = null;

    public InMobiAdData(AdConfigProvider adConfig, AdSdk adSdk, AdFormat adFormat, AdObjectType placementOrigin) {
        this.adConfig = adConfig;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.placementOrigin = placementOrigin;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setAdView(WeakReference<Object> adViewRef) {
        // The JSON acts as a run-once guard. Because the reflection fallback never sets it, each
        // later call that finds no JSON repeats both lookups.
        if (metaInfoJson == null) {
            if (adConfig != null && adConfig.getTagConfig() != null) {
                metaInfoJson = AdDataParser.findJson(placementOrigin, adViewRef.get(), adConfig.getTagConfig().getMe(), adConfig.getTagConfig().getKeys(), adConfig.getTagConfig().getActualMd(adSdk, adFormat));
                if (metaInfoJson == null) {
                    loadInterstitialData(adViewRef);
                } else {
                    // The loadability check short-circuits first, so the instanceof against the
                    // native class runs only when that class is present. Native objects yield JSON
                    // data, and any other found object is marked MRAID.
                    if (AdUtils.isClassLoadable("com.inmobi.ads.InMobiNative") && adViewRef.get() instanceof InMobiNative) {
                        adDataType = AdDataType.JSON;
                        if (adFormat == AdFormat.BANNER || adFormat == AdFormat.NATIVE) {
                            nativeAdType = AdType2.NATIVE_AD;
                        }
                    } else {
                        adDataType = AdDataType.MRAID;
                    }
                    // optString returns an empty string rather than null for a missing key, so
                    // these fields can be "" after a JSON is found.
                    pubContent = metaInfoJson.optString("pubContent");
                    // The top-level creativeId is passed as a default, which macros inside
                    // metaInfo may override.
                    parseMetaInfo(metaInfoJson.optJSONObject("metaInfo"), metaInfoJson.optString("creativeId"));
                    impressionId = metaInfoJson.optString("impressionId");
                }
            }
        }
    }

    @Override
    public AdDataType getAdDataType() {
        return adDataType;
    }

    @Override
    public String getName() {
        return creativeId;
    }

    @Override
    public AdType2 getRefData() {
        return nativeAdType;
    }

    @Override
    public Object getData() {
        return metaInfoJson;
    }

    /**
     * Returns the impression id; it is null before a JSON is found and after release.
     */
    @Override
    public String getVersion() {
        return impressionId;
    }

    @Override
    public String getSdkVersion() {
        return pubContent;
    }

    /**
     * Clears the strings and the JSON but keeps adDataType and nativeAdType. Because metaInfoJson
     * becomes null, a later setAdView runs the lookup again.
     */
    @Override
    public void release() {
        metaInfoJson = null;
        impressionId = null;
        creativeId = null;
        pubContent = null;
    }

    public final void loadInterstitialData(WeakReference<Object> adViewRef) {
        // Both classes must be loadable before the instanceof and the Class.forName lookup run.
        // The data object is searched for inside the interstitial's ad manager using the object
        // config, and its getCreativeId and getPubContent methods are then called by name. A
        // non-string creative id is ignored, and any throwable is logged, leaving the fields
        // unchanged.
        if (AdUtils.isClassLoadable("com.inmobi.ads.InMobiInterstitial") && AdUtils.isClassLoadable("com.inmobi.media.ads.network.common.model.Ad")) {
            if (adViewRef.get() instanceof InMobiInterstitial) {
                Object adObject;
                try {
                    adObject = ReflectionSearch.findInstanceCached(AdObjectType.INMOBI_DATA_OBJECT, Class.forName("com.inmobi.media.ads.network.common.model.Ad"), ((InMobiInterstitial) adViewRef.get()).mAdManager, adConfig.getObjConfig().getMd());
                    if (adObject != null) {
                        Method creativeIdMethod = adObject.getClass().getMethod("getCreativeId");
                        Object creativeId = creativeIdMethod.invoke(adObject);
                        if (creativeId instanceof String) {
                            this.creativeId = (String) creativeId;
                        }
                        Method pubContentMethod = adObject.getClass().getMethod("getPubContent");
                        Object pubContent = pubContentMethod.invoke(adObject);
                        if(pubContent!=null){
                            this.pubContent = pubContent.toString();
                        }

                    }
                } catch (Throwable e) {
                    MibeFenLog.ignore(e);
                }
            }
        }

    }

    /**
     * Precedence runs "#CREATIVE_ID" macro, then "$CREATIVE_ID", then the passed id. For example,
     * macros {"$CREATIVE_ID":"c9"} with a passed "c1" give "c9", while with both macros empty the
     * early return keeps "c1".
     */
    public final void parseMetaInfo(JSONObject metaInfoJson, String creativeIdStr) {
        this.creativeId = creativeIdStr;
        if (metaInfoJson != null) {
            JSONObject omsdkInfo = metaInfoJson.optJSONObject("omsdkInfo");
            if (omsdkInfo != null) {
                JSONObject macros = omsdkInfo.optJSONObject("macros");
                if (macros != null) {
                    String creativeIdCurrent = macros.optString("#CREATIVE_ID");
                    if (TextUtils.isEmpty(creativeIdCurrent)) {
                        creativeIdCurrent = macros.optString("$CREATIVE_ID");
                        if (TextUtils.isEmpty(creativeIdCurrent)) {
                            return;
                        }
                    }
                    this.creativeId = creativeIdCurrent;
                }
            }
        }
    }
}
