/*
 * Handles a loaded InMobi native ad: a fresh NativeAdJsonMapper, an InMobi AdInstanceInfo with an
 * empty placement, the base load, then the adapter taken from the load task's pair. buildMetadata
 * builds its context from the unit id and SDK of the adapter set there.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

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
        // Recreated on every load, so no mapper from the constructor or an earlier ad carries
        // over.
        this.responseParser = new NativeAdJsonMapper();
        AdInstanceInfo adInstanceInfo = new AdInstanceInfo(AdSdk.INMOBI, inMobiNative, AdFormat.NATIVE, "");
        adInstanceInfo.setSdkVendor(AdSdk.INMOBI);
        // "INMOBI" is passed as the adapter name for every InMobi load.
        loadAd(inMobiNative, adInstanceInfo, "INMOBI");
        // The load task's adapter carries the data wrapper that its load reads.
        this.adAdapter = (MediatedAd) loadTask.getAdPair().getSecond();
    }

    @Override
    public AdContextHolder buildMetadata(InMobiNative inMobiNative, JSONObject jSONObject) {
        return new AdContextHolder(this.adAdapter.getAdUnitId(), this.adAdapter.getAdSdk());
    }
}
