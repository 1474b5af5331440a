/*
 * Holds the banner section of the ad network config, read from JSON. parseConfigs runs the base
 * parsing and then builds three detail objects, each from a named sub-object of configJson; the
 * getters return whatever the last parseConfigs call set, and null before it has run.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerAdConfig extends AdConfigHolder {

    public RefGenericConfigAdNetworksDetails cidDetails;
    public RefDynamicPollerConfigAdNetworksDetails pollerDetails;
    public RefGenericConfigAdNetworksDetails adLoadDetails;

    public BannerAdConfig(JSONObject adConfig) {
        // "banner" names the section the base holder reads.
        super(adConfig, "banner");
    }

    @Override
    public void parseConfigs() {
        super.parseConfigs();
        initPoller();
        initCid();
        initAdLoad();
    }


    public RefGenericConfigAdNetworksDetails getCidDetails() {
        return cidDetails;
    }

    public RefDynamicPollerConfigAdNetworksDetails getPollerDetails() {
        return pollerDetails;
    }

    public RefGenericConfigAdNetworksDetails getAdLoadDetails() {
        return adLoadDetails;
    }

    public final void initCid() {
        // Passes null when configJson is null or has no such object, so the details constructor
        // decides what an absent section means.
        JSONObject cidDetailsJson = this.configJson != null ? this.configJson.optJSONObject("a_cid") : null;
        cidDetails = new RefGenericConfigAdNetworksDetails(cidDetailsJson);
    }

    public final void initPoller() {
        JSONObject pollerDetailsJson = this.configJson != null ? this.configJson.optJSONObject("cid_pol") : null;
        // Built through a factory method rather than a constructor; a null input is passed through
        // in the same way as the other two.
        pollerDetails = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(pollerDetailsJson);
    }

    public final void initAdLoad() {
        JSONObject adLoadDetailsJson = this.configJson != null ? this.configJson.optJSONObject("m_ad_v_ad_l") : null;
        adLoadDetails = new RefGenericConfigAdNetworksDetails(adLoadDetailsJson);
    }
}
