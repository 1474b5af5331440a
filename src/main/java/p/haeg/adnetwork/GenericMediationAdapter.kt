/*
 * Binds MediationParams to BaseAdData with an untyped nullable value.
 */
package p.haeg.adnetwork

internal class GenericMediationAdapter(
    mediationParams: MediationParams
) : BaseAdData<Any?>(mediationParams)
