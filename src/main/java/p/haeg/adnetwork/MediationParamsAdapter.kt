/*
 * Passes MediationParams unchanged to BaseAdData, with Any as the ad type.
 */
package p.haeg.adnetwork

class MediationParamsAdapter(
    mediationParams: MediationParams
) : BaseAdData<Any>(mediationParams)
