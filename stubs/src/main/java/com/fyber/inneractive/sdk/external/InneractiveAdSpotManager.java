// Stand-in for DT Exchange (Inneractive) SDK class InneractiveAdSpotManager: keeps the ad spots by id.
package com.fyber.inneractive.sdk.external;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager instance = new InneractiveAdSpotManager();
    private final Map<String, InneractiveAdSpot> spots = new ConcurrentHashMap<>();

    public static InneractiveAdSpotManager get() { return instance; }

    /**
     * Unlike the SDK's createSpot(), which takes no arguments, this one takes the ad unit id.
     */
    public InneractiveAdSpot createSpot(String adUnitId) {
        InneractiveAdSpot spot = new InneractiveAdSpot(adUnitId);
        spots.put(String.valueOf(spots.size()), spot);
        return spot;
    }
}
