// Stand-in for AppLovin MAX's MaxMediatedNetworkInfo: a mediated network's name and adapter.
package com.applovin.mediation;

public interface MaxMediatedNetworkInfo {
    String getName();

    String getAdapterClassName();
}
