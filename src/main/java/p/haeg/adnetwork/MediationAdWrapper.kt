/*
 * A concrete BaseAdData over Any, built directly from mediation params.
 */
package p.haeg.adnetwork

class MediationAdWrapper(
    mediationParams: MediationParams,
) : BaseAdData<Any>(mediationParams)
