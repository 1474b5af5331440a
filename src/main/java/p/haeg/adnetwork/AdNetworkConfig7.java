/*
 * Holds one ad network's configuration for a single version, split into typed detail objects per
 * key. The constructor picks the sub-object stored under the version key, then loadAll fills every
 * details field from it. All getters therefore return objects built at construction time. Each
 * loader reads one named child object, and a missing child is passed on as null to the details
 * constructor rather than skipped.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public abstract class AdNetworkConfig7 extends AdFormatPlayerConfig {

    public RefGenericConfigAdNetworksDetails wvDetails;
    public RefStringConfigAdNetworksDetails unitTypeDetails;
    public RefStringConfigAdNetworksDetails adTypeDetails;
    public RefStringConfigAdNetworksDetails unitIdDetails;
    public RefStringConfigAdNetworksDetails fsDetails;
    public RefStringConfigAdNetworksDetails tagHtmlViewDetails;
    public RefStringConfigAdNetworksDetails tagVastDetails;
    public RefStringConfigAdNetworksDetails tagVastEsDetails;
    public RefStringConfigAdNetworksDetails cidDetails;
    public RefStringConfigAdNetworksDetails resIdDetails;
    public RefGenericConfigAdNetworksDetails bannerDetails;

    /**
     * When json is null or has no object under version, config keeps its empty initial JSONObject,
     * so every loader sees only missing keys.
     */
    public AdNetworkConfig7(JSONObject json, String version) {
        super(json, version);
        if (json != null && json.optJSONObject(version) != null) {
            config = json.optJSONObject(version);
        }
        loadAll();
    }

    /**
     * This is initialized right after the super constructor returns and before the rest of the
     * constructor body. The version lookup can therefore replace it, and loadAll never reads a
     * null config.
     */
    public JSONObject config = new JSONObject();

    public final void loadUnitType() {
        // optJSONObject returns null when the key is absent or holds a non-object value such as a
        // string, and that null is what the details object receives.
        JSONObject rc = config.optJSONObject("unitType");
        this.unitTypeDetails = new RefStringConfigAdNetworksDetails(rc);
    }

    /**
     * Only wvDetails and bannerDetails use the generic details type; every other key builds string
     * details.
     */
    public final void loadWebView() {
        JSONObject rc = config.optJSONObject("wv");
        this.wvDetails = new RefGenericConfigAdNetworksDetails(rc);
    }

    /**
     * loadAll is called from the constructor, so an override in a subclass runs before that
     * subclass's own field initializers. An override needs to call super.loadAll to keep these
     * fields filled.
     */
    public void loadAll() {
        loadWebView();
        loadUnitType();
        loadAdType();
        loadUnitId();
        loadFs();
        loadTagHtmlView();
        loadTagVast();
        loadTagVastEs();
        loadCid();
        loadResId();
        loadMapH();
    }

    /**
     * The "mapH" child is stored in bannerDetails and is read back through getMapHDetails.
     */
    public final void loadMapH() {
        JSONObject rc = config.optJSONObject("mapH");
        this.bannerDetails = new RefGenericConfigAdNetworksDetails(rc);
    }

    public final void loadAdType() {
        JSONObject rc = config.optJSONObject("adType");
        this.adTypeDetails = new RefStringConfigAdNetworksDetails(rc);
    }

    public final void loadUnitId() {
        JSONObject rc = config.optJSONObject("unitId");
        this.unitIdDetails = new RefStringConfigAdNetworksDetails(rc);
    }

    public final void loadFs() {
        JSONObject rc = config.optJSONObject("fs");
        this.fsDetails = new RefStringConfigAdNetworksDetails(rc);
    }

    public final void loadTagHtmlView() {
        JSONObject rc = config.optJSONObject("tagHtmlView");
        this.tagHtmlViewDetails = new RefStringConfigAdNetworksDetails(rc);
    }

    public final void loadTagVast() {
        JSONObject rc = config.optJSONObject("tagVast");
        this.tagVastDetails = new RefStringConfigAdNetworksDetails(rc);
    }

    public final void loadTagVastEs() {
        JSONObject rc = config.optJSONObject("tagVastEs");
        this.tagVastEsDetails = new RefStringConfigAdNetworksDetails(rc);
    }

    public final void loadCid() {
        JSONObject rc = config.optJSONObject("cid");
        this.cidDetails = new RefStringConfigAdNetworksDetails(rc);
    }

    public final void loadResId() {
        JSONObject rc = config.optJSONObject("resId");
        this.resIdDetails = new RefStringConfigAdNetworksDetails(rc);
    }

    public RefGenericConfigAdNetworksDetails getWvDetails() {
        return wvDetails;
    }

    public RefStringConfigAdNetworksDetails getUnitTypeDetails() {
        return unitTypeDetails;
    }

    public RefStringConfigAdNetworksDetails getAdTypeDetails() {
        return adTypeDetails;
    }

    public RefStringConfigAdNetworksDetails getUnitIdDetails() {
        return unitIdDetails;
    }

    public RefStringConfigAdNetworksDetails getFsDetails() {
        return fsDetails;
    }

    public RefStringConfigAdNetworksDetails getTagHtmlViewDetails() {
        return tagHtmlViewDetails;
    }

    public RefStringConfigAdNetworksDetails getTagVastDetails() {
        return tagVastDetails;
    }

    public RefStringConfigAdNetworksDetails getTagVastEsDetails() {
        return tagVastEsDetails;
    }

    public RefStringConfigAdNetworksDetails getCidDetails() {
        return cidDetails;
    }

    public RefStringConfigAdNetworksDetails getResIdDetails() {
        return resIdDetails;
    }

    public RefGenericConfigAdNetworksDetails getMapHDetails() {
        return bannerDetails;
    }

}
