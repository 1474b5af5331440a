/*
 * Holds what is known about one served ad: the serving SDK, format, placement, bid and a weak
 * reference to the ad, plus metadata that callers fill in later through setters (bundle, extras,
 * size, auction and creative ids, vendor). The adapters read it to answer unit id, size, creative
 * and mediator queries, and call clear() when they release, which drops every reference it holds
 * except the final identity fields. resolvePlacement picks a placement key in a fixed order:
 * bundle entry, then auction id, then placement id.
 */
package p.haeg.adnetwork;

import android.os.Bundle;
import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class AdInstanceInfo {

    /**
     * Held weakly so this info never keeps the ad alive; getAdRef returns null once the ad is
     * collected or after clear().
     */
    public final WeakReference<Object> adRef;
    public final String placementId;
    public final Double bidPrice;
    public final AdSdk sdk;
    public final AdFormat format;

    public Object adObject;
    public AdDimensions sizeInfo;
    public Bundle bundle;
    public String adUnitId;
    public JSONObject jsonData;
    /**
     * Stored as given, not copied, so clear() empties the caller's map as well.
     */
    public Map<String, Object> extras;
    public String auctionId;
    public String creativeId;
    /**
     * Stays NONE until setSdkVendor or setAdNetworkSdk supplies a vendor.
     */
    public AdSdk sdkVendor = AdSdk.NONE;

    public AdInstanceInfo(AdSdk sdk, Object adRef, AdFormat format) {
        this(sdk, adRef, format, null, null, null);
    }

    public AdInstanceInfo(AdSdk sdk, Object adRef, AdFormat format, String placementId) {
        this(sdk, adRef, format, placementId, null, null);
    }

    public AdInstanceInfo(AdSdk sdk, Object adRef, AdFormat format, String placementId, String adUnitId, Double bidPrice) {
        this.sdk = sdk;
        this.adRef = new WeakReference<>(adRef);
        this.format = format;
        // A null placement becomes "", so getPlacementId and the last fallback of resolvePlacement
        // never return null.
        this.placementId = placementId != null ? placementId : "";
        this.adUnitId = adUnitId;
        this.bidPrice = bidPrice;
        // Runs on every construction, including through the two shorter constructors, and receives
        // the placementId argument exactly as passed.
        DashboardData.INSTANCE.addAdUnitId(format, placementId);
    }

    public Object getAdObject() {
        return adObject;
    }

    public void setAdObject(Object adObject) {
        this.adObject = adObject;
    }

    /**
     * sizeInfo is replaced only when both keys are present, using the format argument rather than
     * the field; for example {width=320, height=50} builds new dimensions from those two values, a
     * map missing height keeps the old sizeInfo, and null extras is stored without touching
     * sizeInfo.
     */
    public void setExtras(Map<String, Object> extras, AdFormat format) {
        this.extras = extras;
        if (extras != null) {
            if (extras.containsKey("width") && extras.containsKey("height")) {
                sizeInfo = new AdDimensions(format, extras.get("width"), extras.get("height"));
            }
        }
    }

    public String getPlacementId() {
        return placementId;
    }


    public void setSizeInfo(AdDimensions gamSize) {
        this.sizeInfo = gamSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Gives adUnitId only when both SDKs are equal: (INMOBI, INMOBI) returns adUnitId, while
     * (ADMOB, INMOBI) returns null whatever adUnitId holds.
     */
    public String getAdUnitIdForSdk(AdSdk targetSdk, AdSdk currentSdk) {
        if (targetSdk == currentSdk) {
            return adUnitId;
        }
        return null;
    }

    public Object getAdRef() {
        return adRef.get();
    }

    /** The mediation that served the ad: the same as getSdk(). */
    public AdSdk getMediatorSdk() {
        return sdk;
    }

    public AdSdk getMediationSdk() {
        return sdk;
    }

    /** The network whose ad it is: the vendor, when one is known. */
    public AdSdk getAdNetworkSdk() {
        return sdkVendor;
    }

    public AdFormat getAdFormat() {
        return format;
    }

    public AdSdk getSdk() {
        return sdk;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The fallback is built on each call and not stored, so sizeInfo stays null and later calls
     * build new objects.
     */
    public AdDimensions getSizeInfoOrDefault(AdFormat format) {
        if (sizeInfo != null) {
            return sizeInfo;
        }

        AdDimensions adDimensions = new AdDimensions(format);
        return adDimensions;
    }

    public AdFormat getFormat() {
        return format;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /**
     * False for both null and "".
     */
    public boolean hasCreativeId() {
        return !TextUtils.isEmpty(creativeId);
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setSdkVendor(AdSdk sdkVendor) {
        // Maps null to NONE, so vendor getters never return null through this setter.
        this.sdkVendor = sdkVendor != null ? sdkVendor : AdSdk.NONE;
    }

    public AdSdk getSdkVendor() {
        return sdkVendor;
    }

    public void setAdNetworkSdk(AdSdk adNetworkSdk) {
        setSdkVendor(adNetworkSdk);
    }

    /**
     * Resets only the mutable references; sdk, format, placementId, bidPrice, sizeInfo and
     * sdkVendor keep their values after this.
     */
    public void clear() {
        if (adRef != null) {
            adRef.clear();
        }
        bundle = null;
        adObject = null;
        adUnitId = null;
        if (extras != null) {
            extras.clear();
        }
        bundle = null;
        auctionId = null;
        creativeId = null;
        jsonData = null;
    }

    /**
     * Order of choice: a non-null bundle value under the key wins, else a non-empty auction id,
     * else the placement id; with no bundle and auctionId "a1" the result is "a1", and with
     * auctionId "" it falls through to placementId. A null key is looked up as "".
     */
    public String resolvePlacement(String placement) {
        placement = placement == null ? "" : placement;
        if (getBundle() != null && getBundle().get(placement) != null) {
            // The bundle value under this key must be a String, or the cast throws
            // ClassCastException.
            return (String) getBundle().get(placement);
        } else if (!TextUtils.isEmpty(getAuctionId())) {
            return getAuctionId();
        } else {
            return getPlacementId();
        }
    }
}
