/*
 * Finds the loaded spot of the Fyber Inneractive SDK for one ad unit and reads its response map,
 * creative id, ad id, ad type, and MRAID HTML or VAST video markup through reflection. setAdView
 * is the entry point: it checks that the SDK classes load, takes the spot map from the spot
 * manager, and picks the first spot that isAdAvailable accepts. It then calls parseResponse before
 * extractContent, because extractContent branches on the videoAd and adType that parseResponse
 * sets. Results stay in the public fields until reset clears them; while adSpot is set, later
 * setAdView calls do nothing.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.ui.IAmraidWebViewController;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

public class AdSession implements AdViewWrapper2<Object> {

    public final String adUnitId;
    public final AdNetworkConfig7 config;
    public final FyberReflectionIds fyberIds;
    public final AdFormat adFormat;
    public final AdSdk adSdk;

    public Map<String, String> responseData;
    public String creativeId;
    public String adId;
    public String mraidContent;
    public String videoMarkup;
    public boolean videoAd;
    /**
     * Set once markup has been read, by parseResponse or extractContent; extractContent returns at
     * once while it is true.
     */
    public boolean contentLoaded = false;
    public AdType adType;
    public InneractiveAdSpot adSpot;

    public AdSession(AdNetworkConfig7 config, AdSdk adSdk, AdFormat adFormat, String adUnitId, FyberReflectionIds fyberIds) {
        this.config = config;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
        this.fyberIds = fyberIds;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getAdId() {
        return adId;
    }

    public InneractiveAdSpot getAdSpot() {
        return adSpot;
    }

    public String getMraidContent() {
        return mraidContent;
    }

    public String getVideoMarkup() {
        return videoMarkup;
    }

    public boolean isVideo() {
        // Both must hold, because parseResponse can set videoAd from a unit-type string while
        // adType stays MRAID or UNKNOWN.
        return videoAd && adType == AdType.VIDEO;
    }

    /**
     * Ready once setAdView has taken a spot and read its content.
     */
    public boolean isReady() {
        return adSpot != null && contentLoaded;
    }

    /**
     * adType is not cleared here; setAdView sets it to UNKNOWN before its next scan.
     */
    public void reset() {
        videoAd = false;
        contentLoaded = false;
        responseData = null;
        creativeId = null;
        adId = null;
        adSpot = null;
        mraidContent = null;
        videoMarkup = null;
    }

    @Override
    public void setAdView(WeakReference<Object> adViewRef) {
        // A spot already taken is kept, so a new search needs reset first.
        if (adSpot != null) return;

        // If any of these SDK classes cannot be loaded, the method returns before the direct
        // references below are resolved.
        if (!AdUtils.isClassLoadable("com.fyber.inneractive.sdk.external.InneractiveAdSpotManager")
                || !AdUtils.isClassLoadable("com.fyber.inneractive.sdk.external.InneractiveAdSpot")
                || !AdUtils.isClassLoadable("com.fyber.inneractive.sdk.external.ImpressionData")
                || !AdUtils.isClassLoadable("com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController")) {
            return;
        }

        Object instance = InneractiveAdSpotManager.get();
        Map<Object, Object> spots = ReflectionSearch.findInstanceCached(fyberIds.getInneractiveAdSpotManager(), Map.class, instance, 50);

        if (spots != null) {
            // Flags start fresh before a spot is parsed, so values from an earlier spot cannot
            // leak into this one.
            videoAd = false;
            contentLoaded = false;
            adType = AdType.UNKNOWN;

            for (Map.Entry<?, ?> mapEntry : spots.entrySet()) {
                // Null values are skipped; the first spot that passes isAdAvailable wins and ends
                // the loop.
                if (mapEntry.getValue() == null) continue;
                if (isAdAvailable((InneractiveAdSpot) mapEntry.getValue())) {
                    adSpot = (InneractiveAdSpot) mapEntry.getValue();
                    parseResponse(adSpot);
                    extractContent(adSpot);
                    break;
                }
            }
        }
    }

    /**
     * Looks for the ad unit id in the spot's content object and, if getAdContent throws, in the
     * spot itself; a spot that is ready but holds another unit's id is rejected.
     */
    public final boolean isSpotReady(InneractiveAdSpot spot) {
        ReflectionResult<String> result = null;
        try {
            result = resolveContent(spot.getAdContent());
        } catch (Throwable e) {
            MibeFenLog.ignore(e);
            try {
                result = resolveContent(spot);
            } catch (Throwable e1) {}
        }
        return spot.isReady() && result != null;
    }

    public final ReflectionResult<String> resolveContent(Object spot) {
        // The search depth for the unit id comes from the config for this SDK and format.
        return MapSearchUtils.findFirstOf(spot, adUnitId, config.getUnitIdDetails().getActualMd(adSdk, adFormat));
    }

    public final void extractContent(Object adSpot) {
        if (contentLoaded) return;
        ReflectionResult<String> htmlReg;
        // Video markup is tried from the VAST tag and then from the escaped VAST tag with the HTML
        // view details; the first hit wins, and if both miss contentLoaded stays false.
        if (videoAd && adType == AdType.VIDEO) {
            htmlReg = MapSearchUtils.findFirstInternal(fyberIds.getVastTag(), adSpot, config.getTagVastEsDetails().getKey(), false, config.getTagVastEsDetails().getMl(), config.getTagVastEsDetails().getActualMd(adSdk, adFormat));
            if (htmlReg != null) {
                videoMarkup = htmlReg.getObject();
                contentLoaded = true;
                return;
            }
            htmlReg = MapSearchUtils.findFirstInternal(fyberIds.getVastEscapedTag(), adSpot, config.getTagHtmlViewDetails().getKey(), false, config.getTagHtmlViewDetails().getMl(), config.getTagHtmlViewDetails().getActualMd(adSdk, adFormat));
            if (htmlReg != null) {
                videoMarkup = htmlReg.getObject();
                contentLoaded = true;
                return;
            }
        } else {
            // When the controller class loads, the search starts from the IAmraidWebViewController
            // found one level inside the spot; otherwise it starts from the spot itself.
            if (TextUtils.isEmpty(mraidContent)) {
                Object iamraidController = AdUtils.isClassLoadable("com.fyber.inneractive.sdk.ui.IAmraidWebViewController") ? ReflectionSearch.findInstanceOrNull(IAmraidWebViewController.class, adSpot, 1) : adSpot;
                RefStringConfigAdNetworksDetails vastDetails = config.getTagVastDetails();
                htmlReg = MapSearchUtils.findFirstInternal(fyberIds.getHtmlViewTag(), iamraidController, vastDetails.getKey(), false, vastDetails.getMl(), vastDetails.getMd());
                if (htmlReg != null) {
                    mraidContent = htmlReg.getObject();
                    contentLoaded = true;
                }
            }
        }
    }

    public final void parseResponse(Object adSpot) {
        // Two paths: a "tns:Response" XML string found within depth 2 gives type and markup
        // directly; otherwise the creative id key is looked up in a response map.
        ReflectionResult<String> tnsReg = MapSearchUtils.findFirst(fyberIds.getTnsResponse(), adSpot, "tns:Response", 2);
        if (tnsReg != null && tnsReg.getObject() != null) {
            Map<String, String> resultMap = ReflectionSearch.findInstanceOrNull(Map.class, tnsReg.getParent(), 0);
            parseAdType(resultMap);
            if (adType == AdType.UNKNOWN) {
                // Fallback on the raw XML: the AdType element with Value 4 means MRAID, matching
                // AdType code 4. Anything else stays UNKNOWN and the branch below treats it as
                // video, e.g. a map value of "8" or no marker at all both end as VIDEO.
                adType = tnsReg.getObject().contains("<tns:AdType Value=\"4\"/>") ? AdType.MRAID : AdType.UNKNOWN;
            }
            String adContent = tnsReg.getObject();
            // Marking content loaded here makes the following extractContent call return at once,
            // since the markup comes from this XML.
            contentLoaded = true;
            if (adType == AdType.MRAID) {
                mraidContent = AdXmlParser.unwrapAndUnescape(adContent);
            } else {
                videoMarkup = adContent;
                videoAd = true;
                adType = AdType.VIDEO;
            }
        } else {
            ReflectionResult<String> rfr = MapSearchUtils.findFirst(fyberIds.getCid(), adSpot, config.getCidDetails().getKey(), config.getMapHDetails().getMd());
            if (rfr != null && rfr.getParent() instanceof Map) {
                // The map that holds the creative id key becomes responseData, which getData
                // returns.
                responseData = (Map<String, String>) rfr.getParent();
                creativeId = responseData.get(config.getCidDetails().getKey());
                // Each key is tried as configured and then lowercased with Locale.US, so
                // lowercasing does not depend on the device locale.
                if (creativeId == null) {
                    creativeId = responseData.get(config.getCidDetails().getKey().toLowerCase(Locale.US));
                    if (creativeId != null && creativeId.contains("<crid>")) {
                        // Keeps the text from the tag onward, tag included: "ab<crid>42" becomes
                        // "<crid>42".
                        creativeId = creativeId.substring(creativeId.indexOf("<crid>"));
                    }
                }
                adId = responseData.get(config.getResIdDetails().getKey());
                if (adId == null) {
                    adId = responseData.get(config.getResIdDetails().getKey().toLowerCase(Locale.US));
                }
                parseAdType(responseData);
                if (!videoAd) {
                    String adUnit = responseData.get(config.getUnitTypeDetails().getKey());
                    if (adUnit == null) adUnit = responseData.get(config.getUnitTypeDetails().getKey().toLowerCase(Locale.US));
                    // videoAd is false here, reset in setAdView; a unit type such as
                    // "Interstitial_Video" sets it, since the check ignores case.
                    videoAd = !TextUtils.isEmpty(adUnit) && adUnit.toLowerCase(Locale.US).contains("video");
                }
            }
        }
        // Runs after either path; on the XML path this is the only source of a creative id.
        if (TextUtils.isEmpty(creativeId)) {
            ImpressionData impressionData = ReflectionSearch.findInstanceOrNull(ImpressionData.class, adSpot, 2);
            if (impressionData != null) {
                creativeId = impressionData.getCreativeId();
            }
        }
    }

    /**
     * Reads the ad type by its configured key, then lowercased, and maps the integer through
     * fromCode; a null or empty map or a non-numeric value leaves adType as it was, and an
     * unmatched number gives UNKNOWN.
     */
    public final void parseAdType(Map<String, String> resultMap) {
        String adTypeValue = null;
        if (resultMap != null && !resultMap.isEmpty()) {
            adTypeValue = resultMap.get(config.getAdTypeDetails().getKey());
            if (adTypeValue == null)
                adTypeValue = resultMap.get(config.getAdTypeDetails().getKey().toLowerCase(Locale.US));
            if (adTypeValue != null) {
                try {
                    adType = AdType.fromCode(Integer.parseInt(adTypeValue));
                } catch (Exception ignore) {
                    MibeFenLog.ignore(ignore);
                }
            }
        }
    }

    public final boolean isAdAvailable(InneractiveAdSpot inneractiveAdSpot) {
        // Fullscreen formats need a fullscreen unit controller inside the spot that reports
        // available and holds this ad unit id; other formats use isSpotReady.
        if (adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.REWARDED) {
            InneractiveFullscreenUnitController unitController = ReflectionSearch.findInstanceCached(fyberIds.getInneractiveFullscreenUnitController(), InneractiveFullscreenUnitController.class, inneractiveAdSpot, config.getFsDetails().getActualMd(adSdk, adFormat));
            return unitController != null && unitController.isAvailable() && MapSearchUtils.findFirst(fyberIds.getFullscreenUnitControllerString(), unitController, adUnitId, config.getUnitIdDetails().getActualMd(adSdk, adFormat)) != null;
        } else {
            return isSpotReady(inneractiveAdSpot);
        }
    }

    @Override
    public Object getData() {
        // Null before a spot is parsed and also when the XML path was taken, since only the map
        // path sets responseData.
        return responseData;
    }

    @Override
    public void destroy() {
    }

    @Override
    public HeaderBiddingProperties getAdDataProvider() {
        return null;
    }


    /**
     * Codes match the numeric ad type values read from responses; 0 stands for none matched.
     */
    public enum AdType {
        MRAID(4), VIDEO(8), UNKNOWN(0);

        AdType(int code) {
            this.code = code;
        }

        public static AdType[] all() {
            return new AdType[]{MRAID, VIDEO, UNKNOWN};
        }

        /**
         * Linear scan over the constants; any code but 4 or 8, e.g. 5, gives UNKNOWN.
         */
        public static AdType fromCode(int code) {
            AdType[] adTypes = AdType.values();
            for (AdType type : adTypes) {
                if (type.code == code) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public final int code;
    }
}
