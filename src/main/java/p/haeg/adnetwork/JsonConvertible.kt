/*
 * Implemented by types that turn themselves into a JsonBuilder.
 */
package p.haeg.adnetwork

interface JsonConvertible {
    fun toJSON(): JsonBuilder
}
