// Stand-in for Meta Audience Network SDK interface Ad: what every ad has (placement, load, destroy).
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
