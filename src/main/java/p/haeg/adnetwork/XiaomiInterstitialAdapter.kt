package p.haeg.adnetwork

/**
 * Adds nothing to BaseAdData beyond fixing its type argument to Any?.
 */
internal class XiaomiInterstitialAdapter internal constructor(
    mediationParams: MediationParams
) : BaseAdData<Any?>(mediationParams)
