/*
 * Declares an ad wrapper's view binding, load and display results, unit id, ad object, and show,
 * dismiss and release calls.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdResult;

public interface AdAdapter {
    void setAdView(Object adView);
    AdResult getLoadResult();
    AdResult getDisplayResult();
    void notifyLoaded();
    String getAdUnitId();
    Object getAdObject();
    void show();
    void dismiss();
    void release();
}
