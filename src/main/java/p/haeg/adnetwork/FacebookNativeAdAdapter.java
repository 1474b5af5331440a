/*
 * Receives a loaded native ad from the Facebook SDK and wraps it with placement data. It then asks
 * the shared adapter factory for a load task, whose pair supplies the response parser and ad
 * adapter used afterwards.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;

public class FacebookNativeAdAdapter extends AbstractAdLoader<NativeAd> {

	public FacebookNativeAdAdapter(MediationParams params) {
		super(params);
	}

	@Override
	public void handleAdLoaded(NativeAd ad) {
		AdInstanceInfo adInstanceInfo = new AdInstanceInfo(AdSdk.FACEBOOK, ad, AdFormat.NATIVE, placement);
		adInstanceInfo.setSdkVendor(AdSdk.FACEBOOK);
		loadTask = AdNetworkAdapterFactory.INSTANCE.createAdapter(createAdRequest(ad, adInstanceInfo, "FacebookAdapter"));
		// When the load gave no adapter, the parser and adapter from this load are not assigned.
		if (isAdapterMissing(loadTask, "FacebookAdapter")) {
			return;
		}
		var pair = loadTask.getAdPair();
		responseParser = pair.getFirst();
		adAdapter = pair.getSecond();
	}

	@Override
	public Object getAdObject() {
		return null;
	}

	@Override
	public AdContextHolder buildMetadata(NativeAd adObject, JSONObject adJson) {
		// This depends on adAdapter having been set by an earlier successful handleAdLoaded.
		return new AdContextHolder(
				adObject.getPlacementId(),
				adAdapter.getAdSdk(
		));
	}
}
