/*
 * Models a fixed set of states, each carrying its display text: three resource-backed singletons
 * plus Other, which wraps any given string.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.R

sealed class AhState(val value: TextSource) {

    object Enabled: AhState(TextSource.StringResource(R.string.ah_enabled))

    object Disabled: AhState(TextSource.StringResource(R.string.ah_disabled))

    object Integrated: AhState(TextSource.StringResource(R.string.ah_integrated))

    data class Other(val other: String) : AhState(TextSource.DynamicString(other))

    companion object AhStateFactory {
        /**
         * Maps the flag only to Enabled or Disabled, so Integrated and Other are never produced
         * here.
         */
        fun create(enabled: Boolean) : AhState {
            return when {
                enabled -> Enabled
                else -> Disabled
            }
        }
    }

}
