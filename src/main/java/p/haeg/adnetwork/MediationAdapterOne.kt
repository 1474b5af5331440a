package p.haeg.adnetwork

/**
 * Adds nothing to AdAnalyzer2; all behaviour comes from the base.
 */
internal class MediationAdapterOne(
    mediationParams: MediationParams
) : AdAnalyzer2<Any>(mediationParams)
