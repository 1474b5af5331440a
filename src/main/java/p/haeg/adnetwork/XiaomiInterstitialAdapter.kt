package p.haeg.adnetwork

/**
 * Xiaomi interstitial; all work comes from BaseAdData with the given mediation params.
 */
internal class XiaomiInterstitialAdapter(mediationParams: MediationParams) : BaseAdData<Any>(mediationParams)
