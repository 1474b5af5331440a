/*
 * Like MediationObjectParams, an AdAnalyzer2<Any> built from MediationParams, adding nothing.
 */
package p.haeg.adnetwork

class MediationObjectParams2 (
    mediationParams: MediationParams,
): AdAnalyzer2<Any>(mediationParams)
