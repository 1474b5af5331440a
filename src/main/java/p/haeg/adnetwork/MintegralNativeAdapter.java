/*
 * Only the section name is fixed here; reading the "native" object is left to
 * AdNetworkDetailsConfig.
 */
package p.haeg.adnetwork;

import org.json.JSONObject;

/**
 * Mintegral's native config: the "native" section with the details of where the campaign sits in
 * the ad object.
 */
public class MintegralNativeAdapter extends AdNetworkDetailsConfig {

    public MintegralNativeAdapter(JSONObject remoteConfig) {
        super("native", remoteConfig);
    }
}
