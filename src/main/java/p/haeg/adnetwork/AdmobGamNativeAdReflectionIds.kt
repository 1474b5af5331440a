/*
 * Groups up to three AdObjectType reflection ids; only the JSON id is required, and @JvmOverloads
 * gives Java callers constructors that omit the trailing nulls.
 */
package p.haeg.adnetwork

data class AdmobGamNativeAdReflectionIds @JvmOverloads constructor(
    val jsonReflectionId: AdObjectType,
    val objectReflectionId: AdObjectType? = null,
    val customObjectReflectionId: AdObjectType? = null
) {
    override fun toString(): String {
        return "AdmobGamNativeAdReflectionIds(jsonReflectionId=$jsonReflectionId, objectReflectionId=$objectReflectionId, customObjectReflectionId=$customObjectReflectionId)"
    }
}
