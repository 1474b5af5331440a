/*
 * Turns AdMob native ads into flat JSON objects of their assets. extractJson picks the converter
 * by type, NativeAd or NativeCustomFormatAd, and returns null for anything else. The two-argument
 * form instead returns the view wrapper's data when that is already a JSONObject.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdJsonSerializer implements AdDataExtractor {

    @Override
    public JSONObject extractJson(Object object) throws JSONException {
        if(object instanceof NativeAd) {
            return nativeAdToJson((NativeAd) object);
        } else if(object instanceof NativeCustomFormatAd) {
            return customFormatAdToJson((NativeCustomFormatAd) object);
        }
        return null;
    }

    @Override
    public ParamsEnricher getNativeAdInfo() {
        return null;
    }

    @Override
    public JSONObject extractJson(@NonNull Object adDataProvider, @NonNull AdViewWrapper2 viewWrapper) {
        return viewWrapper.getData() instanceof JSONObject ? (JSONObject) viewWrapper.getData() : null;
    }

    public final JSONObject nativeAdToJson(NativeAd nativeAd) throws JSONException {
        JSONObject jsonAd = new JSONObject();
        // JSONObject.put with a null value stores nothing, so absent assets such as a missing icon
        // or star rating simply leave their key out.
        jsonAd.put("icon", nativeAd.getIcon() != null ? nativeAd.getIcon().getUri() : null);
        jsonAd.put("advertiser", nativeAd.getAdvertiser());
        jsonAd.put("body", nativeAd.getBody());
        jsonAd.put("callToActionText", nativeAd.getCallToAction());
        jsonAd.put("headline", nativeAd.getHeadline());
        jsonAd.put("price", nativeAd.getPrice());
        jsonAd.put("starRating", nativeAd.getStarRating());
        jsonAd.put("store", nativeAd.getStore());
        // Images are keyed by position, "0", "1" and so on, next to the named fields.
        List<NativeAd.Image> images = nativeAd.getImages();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                jsonAd.put(String.valueOf(i), images.get(i).getUri());
            }
        }
        return jsonAd;
    }

    public final JSONObject customFormatAdToJson(NativeCustomFormatAd nativeAd) throws JSONException {
        JSONObject jsonAd = new JSONObject();
        List<String> availableAssetNames = nativeAd.getAvailableAssetNames();
        for (int i = 0; i < availableAssetNames.size(); i++) {
            // Each asset name yields a "<name>_text" key and, when it has an image, a
            // "<name>_image" key. For an asset "logo" with only an image, just "logo_image"
            // remains, since a null text is not stored.
            jsonAd.put(availableAssetNames.get(i) + "_text", nativeAd.getText(availableAssetNames.get(i)));
            NativeAd.Image image = nativeAd.getImage(availableAssetNames.get(i));
            if (image != null) {
                jsonAd.put(availableAssetNames.get(i) + "_image", image.getUri());
            }
        }
        return jsonAd;
    }
}
