// Stand-in for the Mintegral custom AdMob adapter class AdmobNewRewardVideoAdapter: holds the Mintegral handler it shows.
package com.mbrg.adapter.custom.rewardbetaadapter;

public class AdmobNewRewardVideoAdapter {
    private final Object mbRewardVideoHandler;

    public AdmobNewRewardVideoAdapter(Object mbRewardVideoHandler) { this.mbRewardVideoHandler = mbRewardVideoHandler; }
}
