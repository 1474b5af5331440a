// Stand-in for AdColony SDK class AdColony: requests interstitials and banners of a zone (served at once).
package com.adcolony.sdk;

import android.content.Context;

public final class AdColony {
    private AdColony() {}

    public static boolean requestInterstitial(String zoneId, String markup, AdColonyInterstitialListener listener) {
        // Fills at once, on the caller's thread, and never reports no fill; AdColony answers
        // asynchronously after its request.
        listener.onRequestFilled(new AdColonyInterstitial(zoneId, markup, listener));
        return true;
    }

    /** Requests an interstitial whose markup is rendered in its web view, as a filled ad's is. */
    public static boolean requestInterstitial(Context context, String zoneId, String markup, AdColonyInterstitialListener listener) {
        AdColonyInterstitial ad = new AdColonyInterstitial(zoneId, markup, listener);
        ad.render(context);
        listener.onRequestFilled(ad);
        return true;
    }

    public static boolean requestAdView(Context context, String zoneId, String markup, AdColonyAdViewListener listener) {
        listener.onRequestFilled(new AdColonyAdView(context, zoneId, markup));
        return true;
    }
}
