package p.haeg.adnetwork

/**
 * Fullscreen mediation adapter adding nothing to BaseAdData, typed over Any.
 */
class MediationFullscreenAdapter(mediationParams: MediationParams) : BaseAdData<Any>(mediationParams)
