// Stand-in for Google Mobile Ads SDK class NativeCustomFormatAd: a custom-format native ad, its assets by name and the served ad's data.
package com.google.android.gms.ads.nativead;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a class here, while the SDK's NativeCustomFormatAd is an interface.
 */
public class NativeCustomFormatAd {
    private final Map<String, CharSequence> texts = new LinkedHashMap<>();
    private final Map<String, NativeAd.Image> images = new LinkedHashMap<>();

    /** The served ad's data (its JSON, with the click-through link), as the SDK keeps it. */
    private final JSONObject adData;

    public NativeCustomFormatAd(Map<String, CharSequence> texts, Map<String, NativeAd.Image> images) {
        this(texts, images, null);
    }

    /** A custom-format ad whose served data is the given JSON. */
    public NativeCustomFormatAd(Map<String, CharSequence> texts, Map<String, NativeAd.Image> images, String adData) {
        this.adData = NativeAd.parse(adData);
        if (texts != null) this.texts.putAll(texts);
        if (images != null) this.images.putAll(images);
    }

    public List<String> getAvailableAssetNames() {
        List<String> names = new ArrayList<>(texts.keySet());
        for (String name : images.keySet()) if (!names.contains(name)) names.add(name);
        return names;
    }

    public CharSequence getText(String assetName) { return texts.get(assetName); }

    public NativeAd.Image getImage(String assetName) { return images.get(assetName); }

    /**
     * Empty here; the SDK's destroy() releases the ad.
     */
    public void destroy() {}
}
