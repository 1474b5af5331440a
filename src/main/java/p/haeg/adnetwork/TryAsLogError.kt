/*
 * Only Exception is caught, so an Error still propagates; a block that returns null is
 * indistinguishable from a failure.
 */
package p.haeg.adnetwork

/**
 * Runs the block; an exception it throws is logged as an error and null is returned instead.
 */
inline fun <T> tryAsLogError(block: () -> T): T? = try {
    block()
} catch (e: Exception) {
    MibeFenLog.error("tryAsLogError", e)
    null
}
