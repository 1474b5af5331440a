package p.haeg.adnetwork

/**
 * Xiaomi rewarded ad; all work comes from BaseAdData with the given mediation params.
 */
internal class XiaomiRewardedAdapter(mediationParams: MediationParams) : BaseAdData<Any>(mediationParams)
