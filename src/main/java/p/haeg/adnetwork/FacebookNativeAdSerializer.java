/*
 * Turns a Facebook Audience Network native ad into a JSON object of its text fields and image URLs
 * for ad data extraction. A NativeAd gets the shared NativeAdBase fields plus its creative type, a
 * plain NativeAdBase gets only the shared fields, and any other object yields null. The wrapper
 * overload returns the data the wrapper already holds when that data is JSON.
 */
package p.haeg.adnetwork;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookNativeAdSerializer implements AdDataExtractor {

    @Override
    public JSONObject extractJson(Object nativeAd) throws JSONException {
        // NativeAd is tested first because it is also a NativeAdBase, and the base branch would
        // leave out the creative type.
        if (nativeAd instanceof NativeAd) {
            return serializeNativeAd((NativeAd) nativeAd);
        } else if (nativeAd instanceof NativeAdBase) {
            return serializeNativeAdBase((NativeAdBase) nativeAd);
        }
        // Null, or any other type, gives null.
        return null;
    }

    @Override
    public ParamsEnricher getNativeAdInfo() {
        // No params enricher is supplied for this network.
        return null;
    }

    public final JSONObject serializeNativeAd(NativeAd nativeAd) throws JSONException {
        JSONObject json = serializeNativeAdBase(nativeAd);
        json.put("creativeType", nativeAd.getAdCreativeType());
        return json;
    }

    public final JSONObject serializeNativeAdBase(NativeAdBase nativeAd) throws JSONException {
        JSONObject json = new JSONObject();
        // Icons and images contribute their URLs. With org.json a null value removes the key, so a
        // missing image leaves that field out of the JSON.
        json.put("icon", nativeAd.getAdIcon() != null ? nativeAd.getAdIcon().getUrl() : null);
        json.put("advertiser", nativeAd.getAdvertiserName());
        json.put("body", nativeAd.getAdBodyText());
        json.put("untrimmedBodyText", nativeAd.getAdUntrimmedBodyText());
        json.put("callToActionText", nativeAd.getAdCallToAction());
        json.put("headline", nativeAd.getAdHeadline());
        json.put("starRating", nativeAd.getAdStarRating());
        json.put("choicesIcon", nativeAd.getAdChoicesIcon() != null ? nativeAd.getAdChoicesIcon().getUrl() : null);
        json.put("choicesImageUrl", nativeAd.getAdChoicesImageUrl());
        json.put("choicesLinkUrl", nativeAd.getAdChoicesLinkUrl());
        json.put("choicesText", nativeAd.getAdChoicesText());
        json.put("coverImage", nativeAd.getAdCoverImage() != null ? nativeAd.getAdCoverImage().getUrl() : null);
        json.put("linkDescription", nativeAd.getAdLinkDescription());
        json.put("socialContext", nativeAd.getAdSocialContext());
        json.put("translation", nativeAd.getAdTranslation());
        json.put("promotedTranslation", nativeAd.getPromotedTranslation());
        json.put("sponsoredTranslation", nativeAd.getSponsoredTranslation());
        return json;
    }

    @Override
    public JSONObject extractJson(Object instance, AdViewWrapper2 wrapper) {
        // Nothing is read from the instance: the wrapper's stored data is returned when it is a
        // JSONObject, and null otherwise.
        return wrapper.getData() instanceof JSONObject ? (JSONObject) wrapper.getData() : null;
    }

}
