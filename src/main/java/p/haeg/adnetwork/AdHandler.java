/*
 * Contract for one ad instance handled by a network adapter. Callers ask about its readiness,
 * identifiers, size and sdk. They hand it the loaded ad object and the current activity, and ask
 * it to start loading, refresh or clear.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;

public interface AdHandler {

    boolean canShow(AdContextHolder params);

    AdSdk getSdk();

    AdMediaType getAdState();

    AdViewWrapper2 getAdFormatData();

    String getNetworkAdId();

    void onAdLoaded(Object ad);

    void setTag(String tag);

    boolean isReady();

    void refresh();

    void startLoading();

    void onActivityAttached(Activity currentActivity);

    String getAdKey();

    void clear();

    AdFilterData getAdInfo();

    ViewGroup getContainer();

    AdDataType getDataType();

    String getAdUnitId();
    String getAdPlacement();
    String getAdSlotId();
    /**
     * Unlike the three identifier getters above, this one takes the ad object, so the key can
     * depend on the loaded ad.
     */
    String getPlacementKey(Object ad);

    String getSpotId();

    boolean isValid();

    AdDimensions getAdSize();

    AdSdk getAdSdk();
}
