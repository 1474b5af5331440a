/*
 * Treats mediation parameters as base ad data with an untyped payload and adds nothing else.
 */
package p.haeg.adnetwork

internal class MediationDataAdapter(
    mediationParams: MediationParams
) : BaseAdData<Any?>(mediationParams)
