// Stand-in for ironSource SDK class AbstractAdapter: base of a network adapter, named by its provider.
package com.ironsource.mediationsdk;

public abstract class AbstractAdapter {
    private final String mProviderName;
    /** Whether a banner may load while another one shows. */
    private LoadWhileShowSupportState mBannerLoadWhileShowSupportState = LoadWhileShowSupportState.NONE;

    protected AbstractAdapter(String providerName) { this.mProviderName = providerName; }

    public String getProviderName() { return mProviderName; }
}
