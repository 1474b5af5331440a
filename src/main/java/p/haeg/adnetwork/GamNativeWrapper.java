/*
 * Handles a loaded Google Ad Manager native ad: it records the ad's mediation details in an
 * AdInstanceInfo, starts the base load, then picks the data extractor, adapter and tracker to use.
 * When the load task yields an extractor and adapter pair those are used; otherwise it falls back
 * to a JSON serializer and an AdMob native adapter built from the reflection ids given at
 * construction. buildMetadata reads header-bidding data from whichever adapter is current.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

public class GamNativeWrapper extends AbstractAdLoader<NativeAd> {
    public final AdmobGamNativeAdReflectionIds requestInfo;
    public final AdSdk sdk;

    @Override
    public Object getAdObject() {
        return null;
    }

    public GamNativeWrapper(MediationParams mediationParams, AdmobGamNativeAdReflectionIds adRequestInfo) {
        super(mediationParams);
        // The mediation SDK and unit id from the params go into the instance info built in
        // handleAdLoaded.
        this.sdk = mediationParams.getMediation();
        this.requestInfo = adRequestInfo;
        this.placement = mediationParams.getMediationUnitId();
    }

    @Override
    public AdContextHolder buildMetadata(NativeAd nativeAd, JSONObject jSONObject) {
        // The unit id stays null; only the SDK and, when the adapter's view wrapper carries
        // mediation info, its header-bidding data are set.
        AdContextHolder adParams = new AdContextHolder(null, this.adAdapter.getAdSdk());
        if (this.adAdapter.getAdViewWrapper() instanceof MediationInfo) {
            adParams.setHeaderBidProperties(((MediationInfo) this.adAdapter.getAdViewWrapper()).getAdDataProvider());
        }
        return adParams;
    }

    @Override
    public void handleAdLoaded(NativeAd nativeAd) {
        String mediationAdapterClassName;
        // With no response info, the adapter name falls back to the GAM name. The response info
        // below is read only when nativeAd is present.
        if (nativeAd == null || nativeAd.getResponseInfo() == null) {
            mediationAdapterClassName = AdSdk.GAM.getName();
        } else {
            mediationAdapterClassName = nativeAd.getResponseInfo().getMediationAdapterClassName();
        }
        AdInstanceInfo adInstanceInfo = new AdInstanceInfo(this.sdk, nativeAd, AdFormat.NATIVE, this.placement);
        // Credentials and the bidding winner are written into adInstanceInfo before it is handed
        // to loadAd.
        AdResponseParser.forwardAdapterCredentials(nativeAd == null ? null : nativeAd.getResponseInfo(), adInstanceInfo);
        AdResponseParser.forwardBiddingWinner(nativeAd, adInstanceInfo, mediationAdapterClassName);
        loadAd(nativeAd, adInstanceInfo, mediationAdapterClassName);
        // If the load gave no adapter, the parser and adapter set up below are skipped.
        if (isAdapterMissing(this.loadTask, mediationAdapterClassName)) {
            return;
        }
        AdPair adPair = this.loadTask.getAdPair();
        if (adPair != null) {
            // The pair's first item becomes the response parser and the second the adapter; the
            // vendor recorded is the adapter's own SDK.
            AdDataExtractor first = adPair.getFirst();
            this.responseParser = first;
            AdAdapter2 second = adPair.getSecond();
            this.adAdapter = (MediatedAd) second;
            adInstanceInfo.setSdkVendor(second.getAdSdk());
        } else {
            // Fallback: the adapter gets its own GAM instance info without a placement, separate
            // from adInstanceInfo above.
            this.responseParser = new NativeAdJsonSerializer();
            AdSdk adSdk = AdSdk.GAM;
            this.adAdapter = new AdMobNativeAdapter(adSdk, new AdInstanceInfo(adSdk, nativeAd, AdFormat.NATIVE), this.requestInfo);
        }
        AdDataExtractor adDataExtractor = this.responseParser;
        if (adDataExtractor != null) {
            ParamsEnricher paramsEnricher = adDataExtractor.getNativeAdInfo();
            // The extractor's own enricher is preferred; GamNativeDataEnricher is used when it has
            // none.
            if (paramsEnricher != null) {
                this.tracker = paramsEnricher;
            } else {
                this.tracker = new GamNativeDataEnricher();
            }
        }
    }
}
