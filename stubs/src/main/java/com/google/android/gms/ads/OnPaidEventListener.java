// Stand-in for Google Mobile Ads SDK interface OnPaidEventListener: told the revenue of an ad.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
