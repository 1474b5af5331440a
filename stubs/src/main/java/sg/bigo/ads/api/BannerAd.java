// Stand-in for Bigo Ads SDK class BannerAd: a banner ad, loaded at once with its markup.
package sg.bigo.ads.api;

public class BannerAd extends Ad {
    public BannerAd(String slotId, String creativeId, String adm) { super(slotId, creativeId, adm); }

    public static void load(String slotId, String creativeId, String adm, AdLoadListener<BannerAd> listener) {
        // Always succeeds at once with the given markup, unlike the Bigo SDK, which fetches ads
        // over the network and can report onError.
        listener.onAdLoaded(new BannerAd(slotId, creativeId, adm));
    }
}
