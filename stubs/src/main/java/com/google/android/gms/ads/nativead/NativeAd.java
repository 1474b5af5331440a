// Stand-in for Google Mobile Ads SDK class NativeAd: a native ad's assets (texts, icon, images) and the served ad's data.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    /** An image asset of a native ad. */
    public static class Image {
        private final Uri uri;

        public Image(Uri uri) { this.uri = uri; }

        public Uri getUri() { return uri; }
    }

    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final String price;
    private final String store;
    private final Double starRating;
    private final Image icon;
    private final List<Image> images = new ArrayList<>();
    /**
     * Always names NativeAd itself; the SDK reports the adapter that served the ad.
     */
    private final ResponseInfo responseInfo = new ResponseInfo(NativeAd.class.getName(), null);
    /** The served ad's data (its JSON, with the click-through link), as the SDK keeps it. */
    private final JSONObject adData;

    public NativeAd(String headline, String body, String callToAction, String advertiser, String price, String store,
                    Double starRating, Image icon, List<Image> images) {
        this(headline, body, callToAction, advertiser, price, store, starRating, icon, images, null);
    }

    /** A native ad whose served data is the given JSON. */
    public NativeAd(String headline, String body, String callToAction, String advertiser, String price, String store,
                    Double starRating, Image icon, List<Image> images, String adData) {
        this.adData = parse(adData);
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.price = price;
        this.store = store;
        this.starRating = starRating;
        this.icon = icon;
        if (images != null) this.images.addAll(images);
    }

    public String getHeadline() { return headline; }

    public String getBody() { return body; }

    public String getCallToAction() { return callToAction; }

    public String getAdvertiser() { return advertiser; }

    public String getPrice() { return price; }

    public String getStore() { return store; }

    public Double getStarRating() { return starRating; }

    public Image getIcon() { return icon; }

    public List<Image> getImages() { return images; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    /**
     * Does nothing here; the SDK's destroy() releases the ad's resources.
     */
    public void destroy() {}

    static JSONObject parse(String adData) {
        try {
            return adData != null ? new JSONObject(adData) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
