/*
 * Contract for supplying three integer values through the getters below.
 */
package p.haeg.adnetwork

interface AdSizeProvider {
    fun getPreRiMd(): Int
    fun getLoadMd(): Int
    fun getRiMd(): Int
}
