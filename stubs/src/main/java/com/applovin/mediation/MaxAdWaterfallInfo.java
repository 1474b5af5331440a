// Stand-in for AppLovin MAX's MaxAdWaterfallInfo: the waterfall a loaded ad came through.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    String getName();

    List<MaxNetworkResponseInfo> getNetworkResponses();
}
