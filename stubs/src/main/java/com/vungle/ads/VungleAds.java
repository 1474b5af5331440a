// Stand-in for Vungle SDK class VungleAds: the SDK's entry point (its presence marks the SDK as there).
package com.vungle.ads;

public final class VungleAds {
    private VungleAds() {}
}
