// Stand-in for Bigo Ads SDK class RewardVideoAd: a rewarded video, loaded at once with its markup.
package sg.bigo.ads.api;

public class RewardVideoAd extends Ad {
    public RewardVideoAd(String slotId, String creativeId, String adm) { super(slotId, creativeId, adm); }

    public static void load(String slotId, String creativeId, String adm, AdLoadListener<RewardVideoAd> listener) {
        // Always succeeds at once with the given markup, unlike the Bigo SDK, which fetches ads
        // over the network and can report onError.
        listener.onAdLoaded(new RewardVideoAd(slotId, creativeId, adm));
    }
}
