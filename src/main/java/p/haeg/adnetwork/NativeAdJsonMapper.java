package p.haeg.adnetwork;

import com.inmobi.ads.InMobiNative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps InMobi native ads into a JSONObject.
 * <p>
 * Title and description are read directly, the remaining fields
 * (CTA text, icon, advertiser, content, landing page) via reflection.
 * </p>
 */
public class NativeAdJsonMapper implements AdDataExtractor {

    /**
     * Converts a native ad object into a JSONObject.
     * Only InMobi native ads are mapped; any other object yields an empty JSONObject.
     */
    @Override
    public JSONObject extractJson(Object ogAd) throws JSONException {
        // Starts empty so that callers always get a non-null object, even for ads that are not
        // InMobi natives.
        JSONObject nativeJson = new JSONObject();

        if (ogAd instanceof InMobiNative) {
            InMobiNative ad = (InMobiNative) ogAd;

            nativeJson.put("title", ad.getAdTitle());
            nativeJson.put("description", ad.getAdDescription());

            // Order matters: the reflected fields run first, because addInMobiFields only acts
            // when "ctaText" was already put here.
            addReflectedFields(ogAd, nativeJson);
            // Values it reads overwrite ctaText and iconUrl from the previous step under the same
            // keys.
            addInMobiFields(ogAd, nativeJson);
        }
        return nativeJson;
    }

    /**
     * Adds InMobi-specific fields (CTA, icon, landing page) via reflection,
     * only when a CTA text is already present.
     */
    private void addInMobiFields(Object ad, JSONObject json) {
        // Skipped entirely unless the previous step stored a non-null CTA text.
        if (json.has("ctaText")) {
            try {
                Class<?> cls = ad.getClass();
                // JSONObject.put with a null value removes the key, so a null getter result drops
                // ctaText rather than storing null.
                json.put("ctaText", (String) cls.getMethod("getAdCtaText").invoke(ad));
                json.put("iconUrl", (String) cls.getMethod("getAdIconUrl").invoke(ad));
                json.put("landingPage", (String) cls.getMethod("getAdLandingPageUrl").invoke(ad));
            } catch (Exception e) {
                MibeFenLog.ignore(e);
            }
        }
    }

    /**
     * Adds CTA text, icon URL, advertiser name and content via reflection when present.
     */
    private void addReflectedFields(Object ad, JSONObject json) {
        // A single try covers every lookup, so the first missing method leaves all later fields
        // unset.
        try {
            Class<?> cls = ad.getClass();

            String ctaText = (String) cls.getMethod("getCtaText").invoke(ad);
            if (ctaText != null) json.put("ctaText", ctaText);

            Object icon = cls.getMethod("getAdIcon").invoke(ad);
            // The icon is an object of its own, and its URL is read through a second reflective
            // getUrl call.
            if (icon != null) {
                String iconUrl = (String) icon.getClass().getMethod("getUrl").invoke(icon);
                if (iconUrl != null) json.put("iconUrl", iconUrl);
            }

            String advertiser = (String) cls.getMethod("getAdvertiserName").invoke(ad);
            if (advertiser != null) json.put("advertiserName", advertiser);

            String content = (String) cls.getMethod("getAdContent").invoke(ad);
            if (content != null) json.put("content", content);

        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public ParamsEnricher getNativeAdInfo() {
        // Null means this extractor registers no callback.
        return null;
    }

    @Override
    public JSONObject extractJson(Object adFormatSpecificData, AdViewWrapper2 adAdapterState) {
        // Only state data that is already a JSONObject is returned as is; anything else, including
        // null data, yields null.
        if (adAdapterState.getData() instanceof JSONObject) {
            return (JSONObject) adAdapterState.getData();
        }
        return null;
    }
}
