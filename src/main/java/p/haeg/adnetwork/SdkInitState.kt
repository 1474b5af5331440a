/*
 * Models initialization as three singleton states plus a failure state that carries its reason.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.InitializationFailureReason

internal sealed class SdkInitState {
    data object Initialized : SdkInitState()
    data object NotInitialized : SdkInitState()
    data object Initializing : SdkInitState()
    data class Failed(val reason: InitializationFailureReason) : SdkInitState()
}
