// Stand-in for Prebid Mobile SDK class AdUnitConfiguration: an ad unit's configured sizes.
package org.prebid.mobile.rendering.bidding.data;

import org.prebid.mobile.AdSize;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdUnitConfiguration {
    private final Set<AdSize> sizes = new LinkedHashSet<>();

    public AdUnitConfiguration(AdSize size) { if (size != null) sizes.add(size); }

    public Set<AdSize> getSizes() { return sizes; }
}
