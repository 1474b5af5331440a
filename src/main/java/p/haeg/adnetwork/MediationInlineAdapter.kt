package p.haeg.adnetwork

/**
 * Inline mediation adapter adding nothing to AdAnalyzer2, typed over Any.
 */
class MediationInlineAdapter(mediationParams: MediationParams) : AdAnalyzer2<Any>(mediationParams)
