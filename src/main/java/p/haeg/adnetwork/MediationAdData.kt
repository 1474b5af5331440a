package p.haeg.adnetwork

/**
 * Only forwards mediationParams to BaseAdData, with Any as the type argument.
 */
class MediationAdData(mediationParams: MediationParams) :
    BaseAdData<Any>(mediationParams) {}
