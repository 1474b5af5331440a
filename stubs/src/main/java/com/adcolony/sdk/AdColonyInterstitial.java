// Stand-in for AdColony SDK class AdColonyInterstitial: a filled interstitial of a zone, with its markup; show()
// tells its listener it opened.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneID;
    private final String markup;
    private AdColonyInterstitialListener listener;

    public AdColonyInterstitial(String zoneID, String markup, AdColonyInterstitialListener listener) {
        this.zoneID = zoneID;
        this.markup = markup;
        this.listener = listener;
    }

    public String getZoneID() { return zoneID; }

    public String getMarkup() { return markup; }

    public AdColonyInterstitialListener getListener() { return listener; }

    public void setListener(AdColonyInterstitialListener listener) { this.listener = listener; }

    public boolean show() {
        if (listener != null) listener.onOpened(this);
        return true;
    }
}
