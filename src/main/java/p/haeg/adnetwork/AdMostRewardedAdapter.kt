package p.haeg.adnetwork

/**
 * AdMost rewarded ad; all work comes from BaseAdData with the given mediation params.
 */
internal class AdMostRewardedAdapter(mediationParams: MediationParams) : BaseAdData<Any>(mediationParams)
