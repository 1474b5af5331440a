// Stand-in for AppLovin MAX's MaxAdapterResponseParameters: what the server gave a network adapter.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterResponseParameters {
    Bundle getServerParameters();

    String getBidResponse();
}
