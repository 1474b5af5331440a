/*
 * Removes cached rewarded-ad state held inside AppLovin classes, choosing the method by the SDK
 * given at construction. For AdMob and GAM it finds the AppLovin rewarded renderer reachable from
 * the ad object and deletes the ad's zone id from a map field named by the config; for MAX and
 * AppLovin it nulls the loadedRewardedAd field of the AppLovin mediation adapter. Other SDKs are
 * left alone.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.applovin.mediation.adapters.AppLovinMediationAdapter;
import com.google.ads.mediation.applovin.AppLovinRewardedRenderer;

import java.util.Map;

public class RewardedAdCleaner {
    public final AdSdk adSdk;

    public RewardedAdCleaner(AdSdk adSdk) {
        this.adSdk = adSdk;
    }

    public void handleRewardedAd(RefStringConfigAdNetworksDetails reference, AdInstanceInfo adMetaData) {
        // A null adSdk makes the enum switch throw NullPointerException.
        switch (adSdk) {
            case ADMOB:
            case GAM:
                removeRewardedZone(reference, adMetaData);
                break;
            case MAX:
            case APPLOVIN:
                clearLoadedRewardedAd(reference, adMetaData);
                break;
        }
    }

    public final void removeRewardedZone(RefStringConfigAdNetworksDetails reference, AdInstanceInfo adMetaData) {
        // The class check comes first, so the AppLovin types are used only when that adapter can
        // be loaded.
        if (AdUtils.isClassLoadable("com.google.ads.mediation.applovin.AppLovinRewardedRenderer")) {
            if (adMetaData.getBundle() != null) {
                String zoneId = adMetaData.getBundle().getString("zone_id");
                // Without a zone_id there is nothing to remove.
                if (!TextUtils.isEmpty(zoneId)) {
                    AppLovinRewardedRenderer appLovinRewardedRenderer = ReflectionSearch.findInstanceCached(AdObjectType.APPLOVIN_REWARDED_INTERNAL_AD, AppLovinRewardedRenderer.class, adMetaData.getAdRef(), reference.getMd());
                    if (appLovinRewardedRenderer != null) {
                        // Reads a raw Map from a field declared on the renderer's own class; a
                        // null or non-Map value skips removal.
                        Map zoneMap = ReflectionUtils.getOwnFieldValue(appLovinRewardedRenderer, reference.getKey(), Map.class);
                        if (zoneMap != null) {
                            // remove may throw, for example UnsupportedOperationException on an
                            // unmodifiable map, which is logged and ignored.
                            try {
                                zoneMap.remove(zoneId);
                            } catch (Exception e) {
                                MibeFenLog.ignore(e);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void clearLoadedRewardedAd(RefStringConfigAdNetworksDetails reference, AdInstanceInfo adMetaData) {
        if (AdUtils.isClassLoadable("com.applovin.mediation.adapters.AppLovinMediationAdapter")) {
            AppLovinMediationAdapter appLovinMediationAdapter = ReflectionSearch.findInstanceCached(AdObjectType.APPLOVIN_REWARDED_ADAPTER_MAX, AppLovinMediationAdapter.class, adMetaData.getAdRef(), reference.getMd());
            if (appLovinMediationAdapter != null) {
                // clearField catches its own failures, so a missing field leaves the adapter
                // unchanged.
                ReflectionUtils.clearField(appLovinMediationAdapter, "loadedRewardedAd");
            }
        }
    }
}
