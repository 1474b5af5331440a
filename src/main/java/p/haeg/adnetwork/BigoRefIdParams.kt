/*
 * Pairs a required vast AdObjectType with a mraid one defaulting to UNCACHEABLE.
 */
package p.haeg.adnetwork

data class BigoRefIdParams(
    val vastRefId: AdObjectType,
    val mraidRefId: AdObjectType = AdObjectType.UNCACHEABLE,
)
