/*
 * Binds MediationParams to BaseAdData with an untyped payload, adding nothing.
 */
package p.haeg.adnetwork

class BannerMediationAdapter(mediationParams: MediationParams) :
    BaseAdData<Any?>(mediationParams) {
}
