package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

/**
 * The InMobi adapter is built with an empty placement, so getAdUnitId depends on what the adapter
 * reports.
 */
public class InMobiNativeWrapper extends AbstractAdLoader<InMobiNative> {
    public InMobiNativeWrapper(MediationParams mediationParams) {
        super(mediationParams);
        this.responseParser = new NativeAdJsonMapper();
    }

    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public void handleAdLoaded(InMobiNative inMobiNative) {
        // A new mapper and adapter replace the old ones on every load.
        this.responseParser = new NativeAdJsonMapper();
        this.adAdapter = new InMobiAdapter(inMobiNative, new AdInstanceInfo(AdSdk.INMOBI, inMobiNative, AdFormat.NATIVE, ""), null);
    }

    @Override
    public AdContextHolder buildMetadata(InMobiNative inMobiNative, JSONObject jSONObject) {
        return new AdContextHolder(this.adAdapter.getAdUnitId(), this.adAdapter.getAdSdk());
    }
}
