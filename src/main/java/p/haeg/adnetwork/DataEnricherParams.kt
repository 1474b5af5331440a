/*
 * Pairs a ContentType with a no-argument function returning a nullable value.
 */
package p.haeg.adnetwork

data class DataEnricherParams(
    val type: ContentType,
    val function: () -> Any?
)
