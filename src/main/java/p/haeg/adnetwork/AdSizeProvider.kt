package p.haeg.adnetwork

/**
 * Exposes ad dimensions together with a size id.
 */
interface AdSizeProvider {
    fun width(): Int
    fun height(): Int
    fun sizeId(): Int
}
