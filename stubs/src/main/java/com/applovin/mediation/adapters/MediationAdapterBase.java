// Stand-in for AppLovin MAX's MediationAdapterBase (base of the network adapters; only its type is used).
package com.applovin.mediation.adapters;

public class MediationAdapterBase {
}
