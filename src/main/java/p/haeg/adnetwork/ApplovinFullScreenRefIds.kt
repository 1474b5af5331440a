/*
 * Bundles four AdObjectType values named obj, json, creativeId and tag.
 */
package p.haeg.adnetwork

data class ApplovinFullScreenRefIds(
    val obj: AdObjectType,
    val json: AdObjectType,
    val creativeId: AdObjectType,
    val tag: AdObjectType,
)
