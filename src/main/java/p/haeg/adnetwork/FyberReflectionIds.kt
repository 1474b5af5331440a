/*
 * Holds nine required AdObjectType values as one data class, so the generated equals, hashCode and
 * copy treat all nine together.
 */
package p.haeg.adnetwork

data class FyberReflectionIds(
    val inneractiveAdSpotManager: AdObjectType,
    val cid: AdObjectType,
    val inneractiveFullscreenUnitController: AdObjectType,
    val fullscreenUnitControllerString: AdObjectType,
    val inneractiveAdSpotString: AdObjectType,
    val vastTag: AdObjectType,
    val vastEscapedTag: AdObjectType,
    val htmlViewTag: AdObjectType,
    val tnsResponse: AdObjectType,
)
