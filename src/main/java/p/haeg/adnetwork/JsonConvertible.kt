package p.haeg.adnetwork

/**
 * Implementers expose themselves as a JsonBuilder for serialisation.
 */
internal interface JsonConvertible {
    fun toJSON(): JsonBuilder
}
