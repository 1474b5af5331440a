package p.haeg.adnetwork

/**
 * Appodeal rewarded ad; all work comes from BaseAdData with the given mediation params.
 */
internal class AppdealRewardedAdapter(mediationParams: MediationParams) : BaseAdData<Any>(mediationParams)
