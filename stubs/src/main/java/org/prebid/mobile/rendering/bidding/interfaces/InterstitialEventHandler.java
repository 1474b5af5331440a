// Stand-in for Prebid Mobile SDK interface InterstitialEventHandler: the primary ad server's side of a interstitial ad unit.
package org.prebid.mobile.rendering.bidding.interfaces;

public interface InterstitialEventHandler {
}
