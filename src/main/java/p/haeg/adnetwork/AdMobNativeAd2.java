/*
 * Turns a loaded custom-format native ad into the adapter, response parser and tracker used for
 * it. handleAdLoaded builds an AdInstanceInfo and asks AdNetworkAdapterFactory for a load task,
 * then takes the parser and adapter from that task's pair, or falls back to defaults when the pair
 * is null. The tracker then comes from the parser, or from a default enricher. buildMetadata reads
 * the adapter that handleAdLoaded stored, so it depends on that call having run first.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.json.JSONObject;

public class AdMobNativeAd2 extends AbstractAdLoader<NativeCustomFormatAd> {



    public final AdSdk adSdk;

    public final AdmobGamNativeAdReflectionIds dataSource;


    public AdMobNativeAd2(MediationParams mediationParams, AdmobGamNativeAdReflectionIds dataSource) {
        super(mediationParams);
        this.adSdk = mediationParams.getMediation();
        this.dataSource = dataSource;
        // placement is inherited; it is set here so handleAdLoaded can pass the mediation unit ID
        // into each AdInstanceInfo.
        this.placement = mediationParams.getMediationUnitId();
    }

    @Override
    public Object getAdObject() {
        return null;
    }


    @Override
    public AdContextHolder buildMetadata(NativeCustomFormatAd ad, JSONObject adObj) {
        AdContextHolder adParams = new AdContextHolder(null, adAdapter.getAdSdk());

        // Header-bidding properties are copied only when the adapter's wrapper is a MediationInfo;
        // otherwise the holder carries just the SDK.
        if (adAdapter.getAdViewWrapper() instanceof MediationInfo) {
            adParams.setHeaderBidProperties(((MediationInfo) adAdapter.getAdViewWrapper()).getAdDataProvider());
        }
        return adParams;
    }

    @Override
    public void handleAdLoaded(NativeCustomFormatAd unifiedNativeAd) {
        AdInstanceInfo data = new AdInstanceInfo(this.adSdk, unifiedNativeAd, AdFormat.NATIVE, this.placement);

        AdResponseParser.forwardBiddingWinner(unifiedNativeAd, data, "AdMobAdapter");
        BaseAdapter task = AdNetworkAdapterFactory.instance.createAdapter(this.createAdRequest(unifiedNativeAd, data, "AdMobAdapter"));
        this.loadTask = task;
        // The adapter and parser are set only when the load gave an adapter.
        if (!this.isAdapterMissing(task, "AdMobAdapter")) {
            AdPair pair = this.loadTask.getAdPair();
            if (pair != null) {
                this.responseParser = pair.getFirst();
                this.adAdapter = pair.getSecond();
            } else {

                // The fallback adapter is built from this loader's SDK, the new instance info and
                // the reflection IDs given at construction.
                this.responseParser = new NativeAdJsonSerializer();
                this.adAdapter = new GamNativeAdapter(this.adSdk, data, this.dataSource);

            }

            // pair.getFirst() may itself be null, and then the tracker keeps its earlier value.
            if (this.responseParser != null) {
                ParamsEnricher enricher = this.responseParser.getNativeAdInfo();
                if (enricher != null) {
                    this.tracker = enricher;
                } else {

                    this.tracker = new GamNativeDataEnricher();
                }

            }
        }
    }
}
