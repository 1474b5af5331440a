/*
 * Declares an ad-data adapter that only passes its mediation parameters to BaseAdData.
 */
package p.haeg.adnetwork

internal class AdMobNativeAdapter2(mediationParams: MediationParams) : BaseAdData<Any>(mediationParams)
