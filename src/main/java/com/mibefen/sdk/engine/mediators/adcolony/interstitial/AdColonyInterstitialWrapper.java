package com.mibefen.sdk.engine.mediators.adcolony.interstitial;

/** The ad object the engine tracks for an AdColony interstitial, set on its params before the adapter is created. */
public class AdColonyInterstitialWrapper {
}
