/*
 * Keeps one adapter per tracked ad object in a separate concurrent map per format, keyed by weak
 * references so the registry does not keep ad objects alive. Callers add adapters with putAd and
 * find them by equality with the ad object or by ad unit id. removeAd and clearAll call show on an
 * adapter before dropping it, while destroyAll dismisses and releases adapters but leaves the
 * entries in place. Lookups skip keys whose referent has been collected, yet such entries remain
 * in the maps until removed or cleared.
 */
package p.haeg.adnetwork;

import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdViewRegistry<T extends AdAdapter> {

    /**
     * WeakReference keeps identity equals and hashCode, so a get with a new reference never
     * matches; entries are found by scanning.
     */
    public final Map<WeakReference<Object>, T> bannerViews;
    public final Map<WeakReference<Object>, T> interstitialAds;
    public final Map<WeakReference<Object>, T> rewardedAds;
    public final Map<WeakReference<Object>, T> nativeAds;
    public final Map<WeakReference<Object>, T> rewardedInterstitialAds;
    // The ad unit ids that the app registered, per format.
    public final Map<AdFormat, Set<String>> adUnitIds = new ConcurrentHashMap<>();

    public AdViewRegistry() {
        bannerViews = new ConcurrentHashMap<>();
        interstitialAds = new ConcurrentHashMap<>();
        rewardedAds = new ConcurrentHashMap<>();
        nativeAds = new ConcurrentHashMap<>();
        rewardedInterstitialAds = new ConcurrentHashMap<>();
    }

    /**
     * A null or unmapped format yields null, which callers treat as no adapter.
     */
    public final Map<WeakReference<Object>, T> getMapForFormat(AdFormat adFormat) {
        if (adFormat == null) {
            return null;
        }
        switch (adFormat) {
            case BANNER:
                return bannerViews;
            case INTERSTITIAL:
                return interstitialAds;
            case REWARDED:
                return rewardedAds;
            case REWARDED_INTERSTITIAL:
                return rewardedInterstitialAds;
            case NATIVE:
                return nativeAds;
            default:
                return null;
        }
    }

    /**
     * Returns the load result (for a native, its display check) of the first adapter with a live key
     * and a matching ad unit id, or else an UNKNOWN result.
     */
    public AdResult getResultByAdUnitId(String adUnitId, AdFormat adType) {
        Map<WeakReference<Object>, T> storageMap = getMapForFormat(adType);
        if (storageMap != null) {
            T ad = findByAdUnitId(storageMap, adUnitId);
            if (ad != null) {
                return resultFor(ad, adType);
            }
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    /**
     * A native ad comes loaded and the app draws it itself: the engine checks it when asked for its
     * state before the app shows it (its inspector's display check, which then lets go of the ad).
     */
    private static AdResult resultFor(AdAdapter ad, AdFormat adFormat) {
        return adFormat == AdFormat.NATIVE ? ad.getDisplayResult() : ad.getLoadResult();
    }

    @Override
    public String toString() {
        return "bannerViews: " + bannerViews.size() + ", instances: "
                + bannerViews.toString() + ", interstitialAds: "
                + interstitialAds.size() + ", instances: "
                + interstitialAds.toString() + ", rewardedAds: "
                + rewardedAds.size() + ", instances: "
                + rewardedAds.toString() + ", nativeAds: "
                + nativeAds.size() + ", instances: "
                + nativeAds.toString() + ", rewardedInterstitialAds: "
                + rewardedInterstitialAds.size() + ", instances: "
                + rewardedInterstitialAds.toString();
    }

    /**
     * adType must not be null, since a switch on a null enum throws NullPointerException; a null
     * view is ignored.
     */
    public void removeAd(AdFormat adType, Object view) {
        if (view == null) return;
        switch (adType) {
            case BANNER:
                removeEntry(bannerViews, view);
                break;
            case INTERSTITIAL:
                removeEntry(interstitialAds, view);
                break;
            case REWARDED:
                removeEntry(rewardedAds, view);
                break;
            case REWARDED_INTERSTITIAL:
                removeEntry(rewardedInterstitialAds, view);
                break;
            case NATIVE:
                removeEntry(nativeAds, view);
                break;
        }
    }

    /**
     * A null view never matches, because each key's referent is compared with equals(null), so the
     * result is UNKNOWN.
     */
    public AdResult getResult(Object view, AdFormat adFormat) {
        Map<WeakReference<Object>, T> storageMap = getMapForFormat(adFormat);
        if (storageMap != null) {
            T ad = findByView(storageMap, view);
            if (ad != null) {
                return resultFor(ad, adFormat);
            }
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    public void clearAll() {
        // Locks on the class object, so clearAll and destroyAll serialize across all registries;
        // put, get and remove rely only on the concurrent maps.
        synchronized (AdViewRegistry.class) {
            clearMap(bannerViews);
            clearMap(interstitialAds);
            clearMap(nativeAds);
            clearMap(rewardedAds);
            clearMap(rewardedInterstitialAds);
        }
    }

    /**
     * Only the first live adapter with this unit id is notified, in the map's iteration order.
     */
    public void refreshAd(String adUnitId, AdFormat adFormat) {
        Map<WeakReference<Object>, T> storageMap = getMapForFormat(adFormat);
        if (storageMap != null) {
            T ad = findByAdUnitId(storageMap, adUnitId);
            if (ad != null) {
                ad.notifyLoaded();
            }
        }
    }

    /**
     * Removes only the first live entry whose referent equals the view and calls show on its
     * adapter before dropping it.
     */
    public final void removeEntry(Map<WeakReference<Object>, T> storageMap, Object view) {
        WeakReference<Object> keyToRemove = null;

        for (Map.Entry<WeakReference<Object>, T> entry : storageMap.entrySet()) {
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(view)) {
                entry.getValue().show();
                keyToRemove = entry.getKey();
                break;
            }
        }

        if (keyToRemove != null) {
            // The same reference object is the key, so remove still finds it after clear empties
            // the referent.
            keyToRemove.clear();
            storageMap.remove(keyToRemove);
        }
    }

    public void destroyAll() {
        synchronized (AdViewRegistry.class) {
            destroyEntries(bannerViews);
            destroyEntries(interstitialAds);
            destroyEntries(rewardedAds);
            destroyEntries(nativeAds);
            destroyEntries(rewardedInterstitialAds);
        }
    }

    /**
     * Each call wraps the view in a new WeakReference, so putting one view twice makes two
     * entries, and findByView returns whichever the scan meets first.
     */
    public void putAd(AdFormat adFormat, Object view, T ad) {
        switch (adFormat) {
            case BANNER: {
                bannerViews.put(new WeakReference<>(view), ad);
                break;
            }
            case INTERSTITIAL: {
                interstitialAds.put(new WeakReference<>(view), ad);
                break;
            }
            case REWARDED: {
                rewardedAds.put(new WeakReference<>(view), ad);
                break;
            }
            case REWARDED_INTERSTITIAL: {
                rewardedInterstitialAds.put(new WeakReference<>(view), ad);
                break;
            }
            case NATIVE: {
                nativeAds.put(new WeakReference<>(view), ad);
                break;
            }
        }
    }

    /**
     * Every adapter gets show before the map is emptied.
     */
    public final void clearMap(Map<WeakReference<Object>, T> storageMap) {
        for (Map.Entry<WeakReference<Object>, T> entry : storageMap.entrySet()) {
            entry.getValue().show();
        }
        storageMap.clear();
    }

    public T getAd(AdFormat adFormat, Object view) {
        if (view == null) return null;
        switch (adFormat) {
            case BANNER: {
                return findByView(bannerViews, view);
            }

            case INTERSTITIAL: {
                return findByView(interstitialAds, view);
            }

            case REWARDED: {
                return findByView(rewardedAds, view);
            }
            case REWARDED_INTERSTITIAL: {
                return findByView(rewardedInterstitialAds, view);
            }
            case NATIVE: {
                return findByView(nativeAds, view);
            }
        }
        return null;
    }

    public void addAdUnitId(String adUnitId, AdFormat adFormat) {
        // Creates a concurrent set for a format on first use; a repeated id is stored once.
        adUnitIds.computeIfAbsent(adFormat, format -> ConcurrentHashMap.newKeySet()).add(adUnitId);
    }

    /**
     * Each old banner goes through removeAd, so its adapter gets show before removal.
     */
    public void removeBannerViews(List<ViewGroup> oldViews) {
        for (int i = 0; i < oldViews.size(); i++) {
            removeAd(AdFormat.BANNER, oldViews.get(i));
        }
    }

    public final T findByView(Map<WeakReference<Object>, T> storageMap, Object view) {
        for (Map.Entry<WeakReference<Object>, T> entry : storageMap.entrySet()) {
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(view)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public final T findByAdUnitId(Map<WeakReference<Object>, T> storageMap, String adUnitId) {
        for (Map.Entry<WeakReference<Object>, T> entry : storageMap.entrySet()) {
            WeakReference<Object> keyRef = entry.getKey();
            T ad = entry.getValue();
            // A null adUnitId argument throws NullPointerException here; an adapter with a null
            // unit id never matches.
            boolean adUnitIdMatches = adUnitId.equals(ad.getAdUnitId());
            if (keyRef != null && keyRef.get() != null && adUnitIdMatches) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Entries stay in the map after dismiss and release; only removeAd or clearAll drop them.
     */
    public final void destroyEntries(Map<WeakReference<Object>, T> storageMap) {
        for (Map.Entry<WeakReference<Object>, T> entry : storageMap.entrySet()) {
            entry.getValue().dismiss();
            entry.getValue().release();
        }
    }
}
