package p.haeg.adnetwork

/**
 * Xiaomi native ad; all work comes from AdAnalyzer2 with the given mediation params.
 */
internal class XiaomiNativeAdapter(mediationParams: MediationParams) : AdAnalyzer2<Any>(mediationParams)
