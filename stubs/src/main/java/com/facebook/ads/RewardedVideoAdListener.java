// Stand-in for Meta Audience Network SDK interface RewardedVideoAdListener: a rewarded video's completion and close.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
