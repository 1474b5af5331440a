/*
 * Wraps one Facebook interstitial served through a mediating SDK, pairing the unit's
 * AdInstanceInfo with a FacebookNativeAd2 that inspects the loaded ad object. onAdLoaded hands the
 * ad to that inspector. Format, markup and name come from the inspector; unit ID, size and
 * creative ID come from adUnitData. destroy tears down the base, the inspector and the unit data.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class FacebookInterstitialAd extends AdWrapperBase implements MediatedAd {

	public final FacebookNativeAd2 interstitialWrapper;
	public final AdInstanceInfo adUnitData;

	public FacebookInterstitialAd(Object bundleOrPackageName, List<String> adProviders, AdInstanceInfo adUnitData, EventBus eventBus) {
		super(adProviders, eventBus);
		// The first constructor argument is held only weakly as the ad view.
		setAdView(new WeakReference<>(bundleOrPackageName));
		this.adUnitData = adUnitData;
		// The inspector is built with the mediating SDK taken from adUnitData, not with FACEBOOK.
		interstitialWrapper = new FacebookNativeAd2(adUnitData.getSdk(), AdFormat.INTERSTITIAL, AdObjectType.FACEBOOK_INTERSTITIAL);
	}

	/**
	 * Only destroys the inspector; destroy additionally runs the base teardown, releases the
	 * inspector and clears adUnitData.
	 */
	public void destroyAd() {
		interstitialWrapper.destroy();
	}

	public void destroy() {
		super.destroy();
		interstitialWrapper.release();
		adUnitData.clear();
	}

	public CreativeType getAdType() {
		return interstitialWrapper.getFormat();
	}

	@Override
	public String getAdUnitId() {
		return adUnitData.getPlacementId();
	}

	public String getExtraInfo() {
		return null;
	}

	@Override
	public AdViewWrapper2 getAdViewWrapper() {
		return interstitialWrapper;
	}

	@Override
	public AdType2 getAdUnitConfig() {
		return AdType2.INTERSTITIAL_AD_JSON;
	}

	public String getAdUnitMarkup() {
		return interstitialWrapper.getVersion();
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.FACEBOOK;
	}

	@Override
	public void onAdLoaded(Object adObject) {
		interstitialWrapper.setAdView(new WeakReference<>(adObject));
	}

	@Override
	public String getAdSource(Object adObject) {
		// Prefers the unit ID adUnitData holds for the mediator and FACEBOOK pair; when that is
		// null or empty, the inspector's name is used instead.
		if (!TextUtils.isEmpty(adUnitData.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk()))) {
			return adUnitData.getAdUnitIdForSdk(getMediatorSdk(), getAdSdk());
		}
		return interstitialWrapper.getName();
	}

	public String getMetadata() {
		return null;
	}

	@Override
	public String getCreativeId() {
		return adUnitData.getCreativeId();
	}

	@Override
	public AdDimensions getAdSize() {
		return adUnitData.getSizeInfoOrDefault(AdFormat.INTERSTITIAL);
	}

	public String getDebugInfo() {
		return null;
	}

	@Override
	public AdSdk getMediatorSdk() {
		return adUnitData.getSdk();
	}
}
