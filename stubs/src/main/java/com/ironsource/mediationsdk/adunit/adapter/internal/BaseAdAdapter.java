// Stand-in for ironSource SDK class BaseAdAdapter: a network's ad-unit adapter, holding its AdData.
package com.ironsource.mediationsdk.adunit.adapter.internal;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

public abstract class BaseAdAdapter {
    private final AdData adData;

    protected BaseAdAdapter(AdData adData) { this.adData = adData; }

    public AdData getAdData() { return adData; }
}
