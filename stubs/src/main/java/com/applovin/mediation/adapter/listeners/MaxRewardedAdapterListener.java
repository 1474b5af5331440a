// Stand-in for AppLovin MAX's MaxRewardedAdapterListener (a network adapter's rewarded callbacks).
package com.applovin.mediation.adapter.listeners;

/**
 * Only the hidden callback here; MAX's interface also declares load, display and reward callbacks.
 */
public interface MaxRewardedAdapterListener {
    void onRewardedAdHidden();
}
