// Stand-in for ironSource SDK interface RewardedVideoSmashListener: told by a network adapter of a granted reward.
package com.ironsource.mediationsdk.sdk;

public interface RewardedVideoSmashListener {
    void onRewardedVideoAdRewarded();
}
