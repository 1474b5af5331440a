// Stand-in for the Google Mobile Ads AppLovin mediation adapter class AppLovinMediationAdapter.
package com.google.ads.mediation.applovin;

import com.google.android.gms.ads.mediation.Adapter;

public class AppLovinMediationAdapter extends Adapter {
}
