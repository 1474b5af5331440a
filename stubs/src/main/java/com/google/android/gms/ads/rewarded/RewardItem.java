// Stand-in for Google Mobile Ads SDK interface RewardItem: the type and amount of a reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
