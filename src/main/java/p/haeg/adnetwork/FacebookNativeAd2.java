/*
 * Holds the JSON data of a native ad and derives its format, name and version from that data.
 * initApi fetches the native config from the shared AdSdkManager2 instance. setAdView uses that
 * config's search details to pull the JSON out of the ad view, and the getters read fields of that
 * JSON, falling back when it is absent.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookNativeAd2 extends BaseAdInfo<Object> {

    public NativeConfigHolder nativeApi;
    public final AdSdk sdk;
    public final AdFormat adFormat;
    public final AdObjectType adObjectType;
    public JSONObject adData;

    public FacebookNativeAd2(AdSdk adSdk, AdFormat adFormat, AdObjectType adObjectType) {
        this.sdk = adSdk;
        this.adFormat = adFormat;
        this.adObjectType = adObjectType;
        initApi();
    }

    @Override
    public void setAdView(WeakReference<Object> adView) {
        // A cleared reference leaves any adData found earlier in place.
        if (adView.get() == null) {
            return;
        }
        // The metadata lookup is resolved for this wrapper's SDK and format.
        this.adData = AdDataParser.findJson(this.adObjectType, adView.get(), this.nativeApi.getDetails().getMe(), this.nativeApi.getDetails().getKeys(), this.nativeApi.getDetails().getActualMd(sdk, adFormat));
    }

    @Override
    public void destroy() {
        // Only refetches the config; release clears adData, not this method.
        initApi();
    }

    @Override
    public AdDataType getAdDataType() {
        return AdDataType.JSON;
    }

    @Override
    public CreativeType getFormat() {
        if (adData == null) {
            return CreativeType.UNKNOWN;
        }
        // Only a non-empty "video_url" marks the ad as video; everything else, including null
        // adData, is UNKNOWN.
        if (!adData.optString("video_url", "").isEmpty()) {
            return CreativeType.VIDEO;
        }
        return CreativeType.UNKNOWN;
    }

    @Override
    public String getName() {
        if (this.adData != null) {
            return this.adData.optString("ct", "");
        }
        return "";
    }

    @Override
    public AdType2 getRefData() {
        return AdType2.NATIVE_AD;
    }

    @Override
    public Object getData() {
        return this.adData;
    }

    @Override
    public String getVersion() {
        if (adData != null) {
            // optString without a default returns an empty string when "request_id" is missing;
            // null is returned only when there is no data.
            return this.adData.optString("request_id");
        }
        return null;
    }

    @Override
    public void release() {
        adData = null;
    }

    public final void initApi() {
        nativeApi = (NativeConfigHolder) AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.FACEBOOK, AdFormat.NATIVE);
    }
}
