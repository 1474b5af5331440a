/*
 * Interstitial mediation adapter whose behaviour all comes from BaseAdData.
 */
package p.haeg.adnetwork

internal class MediationInterstitialAdapter(mediationParams: MediationParams) :
    BaseAdData<Any>(mediationParams)
