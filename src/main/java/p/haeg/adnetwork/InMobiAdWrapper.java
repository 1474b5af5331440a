/*
 * Adapts an InMobi ad to the mediation interface by answering queries from three sources: a weak
 * reference to the ad object, its AdInstanceInfo and a BaseAdInfo listener. Identifiers are not
 * read from same-named members. getPlacementId returns the instance info's creative id,
 * getAdUnitId returns its placement id, and getCreativeId returns the listener's version. destroy
 * releases all three sources.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiAdWrapper extends DefaultAdData implements MediatedAd {

	/**
	 * The ad is held weakly so this wrapper does not keep it alive, which means get() may return
	 * null once the ad is collected.
	 */
	public final WeakReference<Object> adRef;
	public final AdInstanceInfo adData;
	public final BaseAdInfo<Object> adListener;

	public InMobiAdWrapper(Object adObject, AdInstanceInfo adData, BaseAdInfo<Object> adListener) {
		this.adRef = new WeakReference<>(adObject);
		this.adData = adData;
		this.adListener = adListener;
	}

	public String getPlacementId() {
		return adData.getCreativeId();
	}

	@Override
	public AdSdk getMediatorSdk() {
		return adData.getSdk();
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.INMOBI;
	}

	public ViewGroup getContainerView() {
		// Any object from getAdRef that is a ViewGroup is used as the container; otherwise null.
		if (adData.getAdRef() instanceof ViewGroup) {
			return (ViewGroup) adData.getAdRef();
		}
		return null;
	}

	@Override
	public String getAdUnitId() {
		return adData.getPlacementId();
	}

	public AdViewWrapper2<?> getAdViewWrapper() {
		return adListener;
	}

	@Override
	public AdType2 getAdUnitConfig() {
		// This is null only when no listener was given.
		if (getAdViewWrapper() != null) {
			return adListener.getRefData();
		}
		return null;
	}

	public String getAdapterName() {
		return adListener.getSdkVersion();
	}

	@Override
	public String getCreativeId() {
		return adListener.getVersion();
	}

	public String getBannerType() {
		return null;
	}

	public void onRecycle() {

	}

	@Override
	public void attachActivity(Activity activity) {

	}

	public void onPaused() {

	}

	@Override
	public void onAdLoaded(Object adObject) {
		adListener.setAdView(new WeakReference(adObject));
	}

	public String getErrorMessage() {
		return null;
	}

	@Override
	public AdDimensions getAdSize() {
		return adData.getSizeInfoOrDefault(AdFormat.BANNER);
	}

	@Override
	public void destroy() {
		// The hierarchy listener is removed only when the ad object is still reachable and is a
		// ViewGroup.
		if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
			((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
		}
		adRef.clear();
		adListener.release();
		adData.clear();
	}

	@Override
	public String getAdSource(Object ad) {
		// TextUtils.isEmpty treats null and "" alike, so either case falls back to the listener's
		// name. The lookup is keyed by the mediator SDK paired with InMobi.
		if(!TextUtils.isEmpty(adData.getAdUnitIdForSdk(this.getMediatorSdk(), this.getAdSdk()))){
			return adData.getAdUnitIdForSdk(this.getMediatorSdk(), this.getAdSdk());
		} else {
			return adListener.getName();
		}
	}
}
