package p.haeg.adnetwork

/**
 * Wraps MediationParams as BaseAdData so it is handled like other ad data.
 */
class MediationParamsWrapper(mediationParams: MediationParams) : BaseAdData<Any>(mediationParams)
