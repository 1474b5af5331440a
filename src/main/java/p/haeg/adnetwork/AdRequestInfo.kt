package p.haeg.adnetwork

/**
 * The reflection ref ids a native AdMob/GAM extraction uses: the JSON lookup, and the unified
 * native object and custom object searches.
 */
class AdRequestInfo @JvmOverloads constructor(
    val objectType: AdObjectType,
    val nativeObjectType: AdObjectType = AdObjectType.UNCACHEABLE,
    val customObjectType: AdObjectType = AdObjectType.UNCACHEABLE
)
