package p.haeg.adnetwork

/**
 * Gravite rewarded ad; all work comes from BaseAdData with the given mediation params.
 */
internal class GraviteRewardedAdapter(mediationParams: MediationParams) : BaseAdData<Any>(mediationParams)
