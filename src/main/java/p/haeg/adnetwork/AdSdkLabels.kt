/*
 * Turns ad SDK enum values and adapter statuses into display text and colors. SDK labels are built
 * in code, while each status picks a string and a color from Android resources.
 */
package p.haeg.adnetwork

import android.content.Context
import androidx.core.content.ContextCompat
import com.mibefen.sdk.R
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdSdk

/**
 * Four SDKs get fixed labels that combine two names; any other SDK falls back to its displayName
 * in upper case.
 */
internal fun AdSdk.getDisplayLabel(): String = when (this) {
    AdSdk.VUNGLE -> "LiftoffMonetize(Vungle)"
    AdSdk.FYBER -> "DTExchange (Fyber)"
    AdSdk.FACEBOOK -> "Meta (Facebook)"
    AdSdk.MYTARGET -> "VK Ad (MyTarget)"
    else -> displayName.uppercase()
}

internal fun AdapterStatus.getStatusText(context: Context): String = context.getString(
    when (this) {
        AdapterStatus.COMPLETE -> R.string.ah_complete
        AdapterStatus.VERSION_MISMATCH -> R.string.ah_version_mismatch
    }
)

internal fun AdapterStatus.getStatusColor(context: Context): Int = ContextCompat.getColor(
    context,
    when (this) {
        AdapterStatus.COMPLETE -> R.color.ah_success_green
        AdapterStatus.VERSION_MISMATCH -> R.color.ah_error_red
    }
)
