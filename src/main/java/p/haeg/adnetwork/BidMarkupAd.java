/*
 * Extracts the creative ID and markup of a bid-based ad from IronSource AdData objects, which it
 * finds by reflection inside a cached LevelPlay object. setAdView drives the flow. parseAdData
 * first reads the server data as JSON holding a URL-encoded bid. Only if that fails, leaving
 * adDataType at MRAID, does parseServerData read the data as Base64 JSON, and any failure there
 * scans every AdData found. getViewId returns the cached markup or else searches the ad view using
 * the Unity interstitial tag config.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.util.Base64;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BidMarkupAd extends BaseAdInfo<Object> {

	public final AdSdk adSdk;

	/**
	 * Returned by getData for every SDK other than IRONSOURCE; release sets it back to null.
	 */
	public String adData = null;
	public String creativeId;
	/**
	 * Bid JSON decoded by parseAdData; getData returns it when adSdk is IRONSOURCE.
	 */
	public JSONObject json = null;

	/**
	 * Read from the Unity interstitial adapter config in the constructor and again on destroy;
	 * getViewId depends on its tag config.
	 */
	public InterstitialLegacyConfig unityAdapter;
	/**
	 * Filled by parseServerData, by parseMediaJson (URL-decoded) or by getViewId's search; once
	 * non-empty, getViewId returns it without searching.
	 */
	public String markup = null;
	public CreativeType creativeType = CreativeType.HTML;
	/**
	 * Stays MRAID until parseAdData gets as far as the creative ID; setAdView runs parseServerData
	 * only while it is MRAID.
	 */
	public AdDataType adDataType = AdDataType.MRAID;

	public BidMarkupAd(AdSdk adSdk) {
		this.adSdk = adSdk;
		initAdapter();
	}

	@Override
	public void setAdView(WeakReference<Object> adObject) {
		// Skips all parsing when the AdData class cannot be loaded.
		boolean levelDataClassAvailable = AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData");
		if (levelDataClassAvailable) {
			try {
				Object levelPlayInstance = LevelPlayAdHelper.INSTANCE.getCachedObjectOrLoad();
				// A null result makes both parse calls fail inside their own catch blocks, and
				// parseServerData then falls back to loadFallbackAdData.
				AdData adData = ReflectionSearch.findInstanceOrNull(AdData.class, levelPlayInstance, 3);

				parseAdData(adData);

				if (adDataType == AdDataType.MRAID) {
					parseServerData(adData);
				}
			} catch (Exception e) {
				MibeFenLog.ignore(e);
			}
		}
	}

	public final void parseServerData(AdData adData) {
		try {
			String serverDataStr = adData.getServerData();
			byte[] serverDataBytes = Base64.decode(serverDataStr, Base64.DEFAULT);
			String serverDataDecoded = new String(serverDataBytes, StandardCharsets.UTF_8);

			// An empty decoded string leaves creativeId and markup unchanged.
			if (!TextUtils.isEmpty(serverDataDecoded)) {
				JSONObject serverDataJson = new JSONObject(serverDataDecoded);
				JSONObject mediaJson = serverDataJson.optJSONObject("media");
				if (mediaJson != null) {
					// Uses whichever key the media object yields first; an empty media object
					// throws here and leads to the fallback scan.
					String firstKey = mediaJson.keys().next();
					JSONObject mediaObject = mediaJson.getJSONObject(firstKey);
					creativeId = mediaObject.optString("creativeId");
					// content is itself a JSON string, so it is parsed a second time; unlike
					// parseMediaJson, markup is not URL-decoded here.
					JSONObject contentObj = new JSONObject(mediaObject.optString("content"));
					markup = contentObj.optString("markup");
				}
			}
		} catch (Exception e) {
			MibeFenLog.ignore(e);
			loadFallbackAdData();
		}
	}

	@Override
	public AdDataType getAdDataType() {
		return adDataType;
	}

	@Override
	public CreativeType getFormat() {
		return creativeType;
	}


	@Override
	public String getName() {
		if (TextUtils.isEmpty(creativeId))
			return "";

		return creativeId;
	}

	@Override
	public Object getData() {
		return adSdk == AdSdk.IRONSOURCE ? json : adData;
	}

	@Override
	public String getSdkVersion() {
		return markup;
	}

	@Override
	public String getBundleId() {
		return null;
	}

	@Override
	public void release() {
		adData = null;
		creativeId = null;
		json = null;
	}

	public final void loadFallbackAdData() {
		try {
			Object levelPlayInstance = LevelPlayAdHelper.INSTANCE.getCachedObjectOrLoad();
			if (levelPlayInstance != null) {
				// Each AdData found to depth 3 is decoded and parsed independently and failures
				// are skipped, so a later entry that parses overwrites creativeId and markup from
				// earlier ones.
				List<AdData> eventList = new ArrayList<>(ReflectionSearch.collectInstances(AdData.class, levelPlayInstance, 3));
				for (AdData singleAdData : eventList.toArray(new AdData[0])) {
					String serverDataStr = singleAdData.getServerData();
					if (!TextUtils.isEmpty(serverDataStr)) {
						try {
							String secondDecodedAdData = new String(Base64.decode(serverDataStr, Base64.DEFAULT), StandardCharsets.UTF_8);
							JSONObject serverDataJson = new JSONObject(secondDecodedAdData);
							parseMediaJson(serverDataJson);
						} catch (Exception ignored) {
						}
					}
				}
			}
		} catch (Exception e) {
			MibeFenLog.ignore(e);
		}
	}

	public final void initAdapter() {
		AdSdkManager2 adSdkManager2 = AdSdkManager2.getDefaultInstance();
		unityAdapter = (InterstitialLegacyConfig) adSdkManager2.getAdapterObject(AdSdk.UNITY, AdFormat.INTERSTITIAL);
	}

	public final void parseMediaJson(JSONObject serverDataJson) {
		try {
			JSONObject mediaJson = serverDataJson.optJSONObject("media");
			// Reads one fixed key instead of the first key; if it is missing, the next line throws
			// and earlier values stay in place.
			JSONObject mediaObject = mediaJson.optJSONObject("iLtqfqGuavA7Um94er496X");
			creativeId = mediaObject.optString("creativeId");
			String content = mediaObject.optString("content");
			JSONObject contentObj = new JSONObject(content);
			String markupRaw = contentObj.optString("markup");
			markup = decodeUrl(markupRaw);

		} catch (Exception e) {
			MibeFenLog.ignore(e);
		}
	}

	public final String decodeUrl(String encoded) {
		try {
			if (encoded == null)
				return null;
			// Decodes percent escapes and plus signs as UTF-8; null input or a malformed escape
			// gives null.
			return URLDecoder.decode(encoded, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void destroy() {
		initAdapter();
	}

	public final void parseAdData(AdData adData1) {
		try {
			// The raw server data must be JSON with a URL-encoded adMarkup string; a missing
			// adMarkup turns into null, so the JSONObject constructor throws and adDataType stays
			// MRAID.
			JSONObject adDataObject = new JSONObject(adData1.getServerData());
			String bid = decodeUrl(adDataObject.optString("adMarkup", null));
			json = new JSONObject(bid);
			JSONObject seatbid = json.optJSONObject("seatbid");
			JSONArray bidArray = seatbid.optJSONArray("bid");
			// Only the first bid is read; an empty array throws before adDataType switches to
			// JSON.
			JSONObject bidObject = bidArray.getJSONObject(0);
			creativeId = bidObject.optString("creativeId");
			adDataType = AdDataType.JSON;
			parseVideoType(bidObject);
		} catch (Exception e) {
			MibeFenLog.ignore(e);
		}
	}

	@Override
	public String getViewId(Object adView) {
		if (!TextUtils.isEmpty(markup))
			return markup;

		// Falls back to a map search over the ad view, using the tag config's key, ml and md for
		// this SDK and the interstitial format.
		ReflectionResult<String> searchResult = MapSearchUtils.findFirstInternal(AdObjectType.UNITY_INTERSTITIAL_TAG, adView,
				unityAdapter.getTagConfig().getKey(), false, unityAdapter.getTagConfig().getMl(),
				unityAdapter.getTagConfig().getActualMd(adSdk, AdFormat.INTERSTITIAL));

		if (searchResult == null)
			return null;

		// Removes the first match of the config's reg pattern and caches the rest, so later calls
		// skip the search.
		String renderer = searchResult.getValue().replaceFirst(unityAdapter.getTagConfig().getReg(), "");
		markup = renderer;
		return renderer;
	}

	public final void parseVideoType(JSONObject bidObject) {
		try {
			// A missing object anywhere along ext.videoData.videoSource throws, which is logged
			// and leaves creativeType at HTML.
			String videoUrl = bidObject
					.optJSONObject("ext").optJSONObject("videoData")
					.optJSONObject("videoSource").optString("videoformat_mp4");
			if (!TextUtils.isEmpty(videoUrl)) {
				creativeType = CreativeType.VIDEO;
			}
		} catch (Exception e) {
			MibeFenLog.ignore(e);
		}

	}

}
