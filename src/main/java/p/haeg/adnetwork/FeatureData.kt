package p.haeg.adnetwork

/**
 * Holds a mutable timestamp that starts at -1.
 */
class FeatureData {
    var timestamp: Long = -1
    fun reset() {
    }

}
