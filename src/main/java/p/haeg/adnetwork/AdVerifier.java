/*
 * Declares the contract for checking one ad: verifyAd returns a VerificationStatus directly and
 * takes a timeout listener, while verifyAdAsync returns nothing and reports only through an
 * AdQualityListener. Implementers must also fulfil AdAnalyzer and AdAdapter.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;

import java.util.Map;

public interface AdVerifier extends AdAnalyzer, AdAdapter {

	VerificationStatus verifyAd(Object bundleOrPackageName, String adUnitId, AdSdk adMediationNetwork, String adFormatType,
								String networkBundlePackageName, String creativeId, String adMarkup, Map<String, Object> params,
								AdQualityTimeoutListener adQualityListener);

	void verifyAdAsync(Object bundleOrPackageName, String adNetwork, AdSdk mediationNetwork, String adSize, String adFormat,
					   String adProvider, String adContentUrl, Map<String, Object> params, AdQualityListener listener);
}
