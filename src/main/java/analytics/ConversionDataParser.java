/*
 * Turns a raw conversion callback map into a UserAttributionData by reading each field's key,
 * converting any present value with toString and substituting a default when it is missing. Status
 * and media source default to "unknown", and every other field defaults to an empty string, so no
 * argument handed to the constructor is null. Seven fields try a plain key first and only then an
 * af_-prefixed one. Errors are not propagated: null input, empty input and any exception during
 * reading all produce null, and only the exception case is logged.
 */
package analytics;

import com.game.opsdk.utils.log.OpLogUtil;

import java.util.Map;

/**
 * Parser for conversion data.
 * Extracts structured data from raw conversion callback responses.
 */
public abstract class ConversionDataParser {

    /**
     * Parse raw conversion callback into structured UserAttributionData.
     *
     * Some fields fall back to their af_-prefixed key when the plain key is absent.
     *
     * @param rawConversionData the raw conversion callback containing tracking fields
     * @return a UserAttributionData object, or null if input is null or empty or parsing fails
     */
    public static UserAttributionData parse(
            Map rawConversionData
    ) {
        // Rejects null or empty maps before any lookup, so callers get null for both rather than
        // an object filled with defaults.
        if (rawConversionData == null || rawConversionData.isEmpty()) {
            return null;
        }
        try {
            // A missing or null af_status becomes "unknown" rather than an empty string, unlike
            // most fields below.
            String status = rawConversionData.get("af_status") != null
                    ? rawConversionData.get("af_status").toString()
                    : "unknown";

            // Fall back to the af_-prefixed key when the plain key is absent.
            String mediaSource = rawConversionData.get("media_source") != null
                    ? rawConversionData.get("media_source").toString() : null;
            // get returns null both for an absent key and for a key mapped to null, so either case
            // triggers the fallback; e.g. {media_source=null, af_media_source=abc} yields "abc",
            // and a map with neither key yields "unknown".
            if (mediaSource == null) {
                mediaSource = rawConversionData.get("af_media_source") != null
                        ? rawConversionData.get("af_media_source").toString() : "unknown";
            }

            // campaignId is read from af_adset_id, not from campaign_id; the campaign_id value
            // goes into campaignTracking further down.
            String campaignId = rawConversionData.get("af_adset_id") != null
                    ? rawConversionData.get("af_adset_id").toString() : "";
            String keywords = rawConversionData.get("af_keywords") != null
                    ? rawConversionData.get("af_keywords").toString() : "";
            String siteId = rawConversionData.get("af_siteid") != null
                    ? rawConversionData.get("af_siteid").toString() : "";
            String adset = rawConversionData.get("af_adset") != null
                    ? rawConversionData.get("af_adset").toString() : "";
            String ad = rawConversionData.get("af_ad") != null
                    ? rawConversionData.get("af_ad").toString() : "";
            // Lookback windows and cpi are kept as raw strings with no number parsing, so whatever
            // text the map holds passes through as-is.
            String clickLookback = rawConversionData.get("af_click_lookback") != null
                    ? rawConversionData.get("af_click_lookback").toString() : "";
            String cpi = rawConversionData.get("af_cpi") != null
                    ? rawConversionData.get("af_cpi").toString() : "";
            String pmodLookbackWindow = rawConversionData.get("af_pmod_lookback_window") != null
                    ? rawConversionData.get("af_pmod_lookback_window").toString() : "";

            // Unlike media source, an adgroup id missing under both keys ends as an empty string.
            String adgroupId = rawConversionData.get("adgroup_id") != null
                    ? rawConversionData.get("adgroup_id").toString() : null;
            if (adgroupId == null) {
                adgroupId = rawConversionData.get("af_adgroup_id") != null
                        ? rawConversionData.get("af_adgroup_id").toString() : "";
            }

            String adsetId = rawConversionData.get("adset_id") != null
                    ? rawConversionData.get("adset_id").toString() : "";
            String adsetName = rawConversionData.get("adset") != null
                    ? rawConversionData.get("adset").toString() : "";

            String campaignTracking = rawConversionData.get("campaign_id") != null
                    ? rawConversionData.get("campaign_id").toString() : null;
            if (campaignTracking == null) {
                campaignTracking = rawConversionData.get("af_campaign_id") != null
                        ? rawConversionData.get("af_campaign_id").toString() : "";
            }

            // The plain "campaign" key is stored as buyingCode and advertising_id as tracingToken,
            // and both have no af_-prefixed fallback.
            String buyingCode = rawConversionData.get("campaign") != null
                    ? rawConversionData.get("campaign").toString() : "";
            String tracingToken = rawConversionData.get("advertising_id") != null
                    ? rawConversionData.get("advertising_id").toString() : "";

            // Cost values stay strings; a numeric value such as 1.5 in the map becomes "1.5"
            // through toString.
            String trackingValueStr = rawConversionData.get("orig_cost") != null
                    ? rawConversionData.get("orig_cost").toString() : null;
            if (trackingValueStr == null) {
                trackingValueStr = rawConversionData.get("af_orig_cost") != null
                        ? rawConversionData.get("af_orig_cost").toString() : "";
            }

            // The plain key uses upper-case USD while the fallback key is all lower-case; map
            // lookup is exact, so any other spelling is not found.
            String costCentsUsd = rawConversionData.get("cost_cents_USD") != null
                    ? rawConversionData.get("cost_cents_USD").toString() : null;
            if (costCentsUsd == null) {
                costCentsUsd = rawConversionData.get("af_cost_cents_usd") != null
                        ? rawConversionData.get("af_cost_cents_usd").toString() : "";
            }

            // Click and install times are copied verbatim, with no parsing or time-zone handling.
            String clickTime = rawConversionData.get("click_time") != null
                    ? rawConversionData.get("click_time").toString() : null;
            if (clickTime == null) {
                clickTime = rawConversionData.get("af_click_time") != null
                        ? rawConversionData.get("af_click_time").toString() : "";
            }

            String installTime = rawConversionData.get("install_time") != null
                    ? rawConversionData.get("install_time").toString() : null;
            if (installTime == null) {
                installTime = rawConversionData.get("af_install_time") != null
                        ? rawConversionData.get("af_install_time").toString() : "";
            }

            // All twenty arguments are Strings passed by position, so their order must match
            // UserAttributionData's constructor; a swap would still compile.
            return new UserAttributionData(
                    status,
                    campaignId,
                    keywords,
                    siteId,
                    adset,
                    ad,
                    clickLookback,
                    cpi,
                    pmodLookbackWindow,
                    adgroupId,
                    adsetId,
                    adsetName,
                    campaignTracking,
                    buyingCode,
                    mediaSource,
                    tracingToken,
                    trackingValueStr,
                    costCentsUsd,
                    clickTime,
                    installTime
            );
        } catch (Exception e) {
            // Any exception, for example one thrown by a value's toString, is logged and turned
            // into null, so callers cannot tell it apart from empty input.
            OpLogUtil.Companion.e("Failed to parse conversion data", e);
            return null;
        }
    }
}
