// Stand-in for Bigo Ads SDK interface AdInteractionListener: an ad's impression, click, open and close events.
package sg.bigo.ads.api;

public interface AdInteractionListener {
    void onAdImpression();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();

    default void onAdError(int code, String message) {}
}
