/*
 * Turns a loaded Mintegral CampaignEx into a native ad. handleAdLoaded asks the adapter factory
 * for an adapter keyed by the campaign's unit ID, then adopts the parser and adapter pair it
 * supplies, or falls back to a JsonAdDataSource with a NativeAdWrapper around the campaign.
 * buildMetadata pairs the campaign unit ID with the current adapter's SDK.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.json.JSONObject;

public class MintegralNativeWrapper extends AbstractAdLoader<CampaignEx> {
    
    public MintegralNativeWrapper(MediationParams mediationParams) {
        super(mediationParams);
        // Starts with a JSON parser so that one is set before any load arrives.
        responseParser = new JsonAdDataSource();
    }
    
    @Override
    public AdContextHolder buildMetadata(CampaignEx response, JSONObject json) {
        return new AdContextHolder(response.getCampaignUnitId(), adAdapter.getAdSdk());
    }
    
    @Override
    public Object getAdObject() {
        return null;
    }
    
    @Override
    public void handleAdLoaded(CampaignEx response) {
        loadTask = AdNetworkAdapterFactory.INSTANCE.createAdapter(createAdRequest(response, new AdInstanceInfo(AdSdk.MINTEGRAL, response, AdFormat.NATIVE, response.getCampaignUnitId()), "mintegral"));
        // Returns early when the load gave no adapter, which leaves the current parser and adapter
        // as they were.
        if (isAdapterMissing(loadTask, "mintegral")) return;
        AdPair adPair = loadTask.getAdPair();
        // Without an adapter pair, defaults are built here, so both responseParser and adAdapter
        // are set after any load that gets past the missing-adapter check.
        if (adPair != null) {
            responseParser = adPair.getFirst();
            adAdapter = adPair.getSecond();
        } else {
            responseParser = new JsonAdDataSource();
            adAdapter = new NativeAdWrapper(response, new AdInstanceInfo(AdSdk.MINTEGRAL, response, AdFormat.NATIVE, response.getCampaignUnitId()));
        }
    }
}
