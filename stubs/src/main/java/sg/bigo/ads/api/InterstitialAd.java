// Stand-in for Bigo Ads SDK class InterstitialAd: an interstitial, loaded at once with its markup.
package sg.bigo.ads.api;

public class InterstitialAd extends Ad {
    public InterstitialAd(String slotId, String creativeId, String adm) { super(slotId, creativeId, adm); }

    public static void load(String slotId, String creativeId, String adm, AdLoadListener<InterstitialAd> listener) {
        // Always succeeds at once with the given markup, unlike the Bigo SDK, which fetches ads
        // over the network and can report onError.
        listener.onAdLoaded(new InterstitialAd(slotId, creativeId, adm));
    }
}
