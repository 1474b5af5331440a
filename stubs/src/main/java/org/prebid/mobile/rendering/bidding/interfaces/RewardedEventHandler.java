// Stand-in for Prebid Mobile SDK interface RewardedEventHandler: the primary ad server's side of a rewarded ad unit.
package org.prebid.mobile.rendering.bidding.interfaces;

public interface RewardedEventHandler {
}
