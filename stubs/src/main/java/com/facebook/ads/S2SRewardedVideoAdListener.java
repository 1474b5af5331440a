// Stand-in for Meta Audience Network SDK interface S2SRewardedVideoAdListener: the server-side reward result.
package com.facebook.ads;

public interface S2SRewardedVideoAdListener extends RewardedVideoAdListener {
    void onRewardServerFailed();

    void onRewardServerSuccess();
}
