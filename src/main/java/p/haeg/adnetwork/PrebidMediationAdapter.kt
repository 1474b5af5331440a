package p.haeg.adnetwork

/**
 * Adds nothing to MediationAdapterBase2 beyond fixing its type argument to Any?.
 */
internal class PrebidMediationAdapter internal constructor(
    mediationParams: MediationParams
) : MediationAdapterBase2<Any?>(mediationParams)
