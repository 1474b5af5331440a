// Stand-in for Chartboost SDK interface Ad: an ad of a location that is cached (loaded) and then shown.
package com.chartboost.sdk.ads;

public interface Ad {
    String getLocation();

    void cache();

    boolean isCached();

    void show();
}
