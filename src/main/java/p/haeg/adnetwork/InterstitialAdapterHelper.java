/*
 * Clears interstitial state kept inside a mediation adapter object, which it finds by reflection,
 * according to the SDK fixed at construction. ADMOB and GAM remove the ad's zone entry from a map
 * field whose name comes from the config key. MAX and APPLOVIN clear the adapter's
 * "loadedInterstitialAd" field. Each path first checks that the adapter class can be loaded, so
 * nothing is touched when that class is absent at runtime.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.applovin.mediation.ApplovinAdapter;
import com.applovin.mediation.adapters.AppLovinMediationAdapter;

import java.util.Map;

public class InterstitialAdapterHelper {

    public final AdSdk adSdk;
    public InterstitialAdapterHelper(AdSdk sdk) {
        this.adSdk = sdk;
    }
    public void handleAdapter(RefStringConfigAdNetworksDetails config, AdInstanceInfo data) {
        // There is no default case, so any other SDK is a no-op.
        switch (adSdk) {
            case ADMOB:
            case GAM:
                removeZoneFromAdapter(config, data);
                break;
            case MAX:
            case APPLOVIN:
                markInterstitialLoaded(config, data);
                break;
        }
    }


    public final void removeZoneFromAdapter(RefStringConfigAdNetworksDetails config, AdInstanceInfo data) {

        if (AdUtils.isClassLoadable("com.applovin.mediation.ApplovinAdapter")) {

            // Without a bundle, or with an empty "zone_id", there is no entry to remove, so the
            // method returns early.
            if (data.getBundle() == null) {
                return;
            }

            String zoneId = data.getBundle().getString("zone_id");
            if (TextUtils.isEmpty(zoneId)) {
                return;
            }
            // Found through a cached search keyed by object type, starting from the ad reference
            // and using the config's md value.
            ApplovinAdapter adapter = ReflectionSearch.findInstanceCached(AdObjectType.APPLOVIN_INTERSTITIAL_ADAPTER, ApplovinAdapter.class, data.getAdRef(), config.getMd());

            if (adapter != null) {
                Map containerMap = ReflectionUtils.getFieldValue(adapter, config.getKey(), Map.class);
                if (containerMap != null) {
                    try {
                        // Exceptions from remove, such as UnsupportedOperationException from an
                        // unmodifiable map, are logged and ignored.
                        containerMap.remove(zoneId);
                    } catch (Exception ignore) {
                        MibeFenLog.ignore(ignore);
                    }
                }
            }
        }

    }

    public final void markInterstitialLoaded(RefStringConfigAdNetworksDetails config, AdInstanceInfo data) {

        if (AdUtils.isClassLoadable("com.applovin.mediation.adapters.AppLovinMediationAdapter")) {
            AppLovinMediationAdapter adapter = ReflectionSearch.findInstanceCached(AdObjectType.APPLOVIN_INTERSTITIAL_ADAPTER_MAX, AppLovinMediationAdapter.class, data.getAdRef(), config.getMd());

            if (adapter != null) {
                ReflectionUtils.clearField(adapter, "loadedInterstitialAd");
            }
        }
    }
}
