// Stand-in for Unity LevelPlay SDK class LevelPlay: ad formats and the impression-data listeners.
package com.unity3d.mediation;

import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LevelPlay {
    public enum AdFormat {
        BANNER,
        INTERSTITIAL,
        REWARDED
    }

    /**
     * Listeners are kept but never called here; LevelPlay calls them on each impression.
     */
    private static final List<LevelPlayImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();

    private LevelPlay() {}

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) { impressionListeners.add(listener); }

    public static void removeImpressionDataListener(LevelPlayImpressionDataListener listener) { impressionListeners.remove(listener); }
}
