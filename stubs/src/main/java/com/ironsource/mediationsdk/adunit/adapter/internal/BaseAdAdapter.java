// Stand-in for ironSource SDK class BaseAdAdapter: a network's ad-unit adapter, holding its AdData and how its ad
// instance did (loaded once it has its data).
package com.ironsource.mediationsdk.adunit.adapter.internal;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

public abstract class BaseAdAdapter {
    /** An ad instance's performance, as the SDK prints it. */
    static final class AdInstancePerformance {
        private final String performance;

        AdInstancePerformance(String performance) { this.performance = performance; }

        @Override
        public String toString() { return "AdInstancePerformance(performance=" + performance + ")"; }
    }

    private final AdData adData;
    private final AdInstancePerformance performance = new AdInstancePerformance("LoadedSuccessfully");

    protected BaseAdAdapter(AdData adData) { this.adData = adData; }

    public AdData getAdData() { return adData; }
}
