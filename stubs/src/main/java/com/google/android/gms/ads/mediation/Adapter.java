// Stand-in for Google Mobile Ads SDK class mediation.Adapter: base of a mediation adapter that serves another network's ads.
package com.google.android.gms.ads.mediation;

public abstract class Adapter {
}
