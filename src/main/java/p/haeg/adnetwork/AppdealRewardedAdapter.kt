/*
 * Adds nothing to BaseAdData and passes its mediation params straight to the base constructor.
 */
package p.haeg.adnetwork

internal class AppdealRewardedAdapter(mediationParams: MediationParams): BaseAdData<Any>(mediationParams)
