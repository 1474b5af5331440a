package p.haeg.adnetwork

/**
 * Adds nothing to MediationAdapterBase2; all behaviour comes from the base.
 */
internal class SecondaryMediationAdapter(
    mediationParams: MediationParams,
) : MediationAdapterBase2<Any>(mediationParams)
