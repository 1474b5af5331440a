/*
 * Passes MediationParams to AdAnalyzer2 unchanged, adding no members of its own.
 */
package p.haeg.adnetwork

class RewardedMediationAdapter(mediationParams: MediationParams) :
    AdAnalyzer2<Any>(mediationParams) {
}
