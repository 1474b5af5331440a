// Stand-in for Bigo Ads SDK interface AdLoadListener: the load result of an ad.
package sg.bigo.ads.api;

public interface AdLoadListener<T extends Ad> {
    void onAdLoaded(T ad);

    void onError(int code, String message);
}
