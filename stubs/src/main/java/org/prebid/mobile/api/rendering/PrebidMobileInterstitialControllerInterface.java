// Stand-in for Prebid Mobile SDK interface PrebidMobileInterstitialControllerInterface: shows a loaded interstitial.
package org.prebid.mobile.api.rendering;

public interface PrebidMobileInterstitialControllerInterface {
    void show();
}
