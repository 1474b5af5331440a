/*
 * Extends the shared network-details config for the "interstitial" section with four more detail
 * holders. They are read from the "max_adview", "wv", "f_close" and "l_obj" keys of the inherited
 * config. init() runs the base initialisation first and then the four parses, and each getter
 * returns null until those parses have run.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialConfig4 extends AdNetworkDetailsConfig {

    public RefStringConfigAdNetworksDetails closeDetails;
    /**
     * All three holders share one declaration; each is assigned only by its parse method below,
     * which init() calls.
     */
    public RefGenericConfigAdNetworksDetails webViewDetails, maxAdviewDetails, lastObjectDetails;

    public  InterstitialConfig4(JSONObject remoteConfig){
        super("interstitial", remoteConfig);
    }

    @Override
    public void init(){
        // The base init runs before the subclass parses, which read the inherited config field.
        super.init();
        parseMaxAdview();
        parseWebViewDetails();
        parseCloseDetails();
        parseLastObjectDetails();
    }

    public RefStringConfigAdNetworksDetails getCloseDetails() {
        return closeDetails;
    }

    public RefGenericConfigAdNetworksDetails getLastObjectDetails() {
        return lastObjectDetails;
    }

    public RefGenericConfigAdNetworksDetails getMaxAdviewDetails() {
        return maxAdviewDetails;
    }

    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return webViewDetails;
    }

    public final void parseCloseDetails(){
        JSONObject closeConfig = config.optJSONObject("f_close");
        closeDetails = new RefStringConfigAdNetworksDetails(closeConfig);
    }

    public final void parseLastObjectDetails(){
        JSONObject lastObjectConfig = config.optJSONObject("l_obj");
        lastObjectDetails = new RefGenericConfigAdNetworksDetails(lastObjectConfig);
    }

    public final void parseMaxAdview(){
        JSONObject maxAdViewConfig = config.optJSONObject("max_adview");
        maxAdviewDetails = new RefGenericConfigAdNetworksDetails(maxAdViewConfig);
    }

    public final void parseWebViewDetails(){
        JSONObject webViewConfig = config.optJSONObject("wv");
        webViewDetails = new RefGenericConfigAdNetworksDetails(webViewConfig);
    }

}
