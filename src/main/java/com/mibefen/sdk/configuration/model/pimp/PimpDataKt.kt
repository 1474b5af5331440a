@file:JvmName("PimpDataKt")

package com.mibefen.sdk.configuration.model.pimp

import com.mibefen.internal.ChartboostAdHelper
import com.mibefen.internal.LevelPlayAdHelper
import p.haeg.adnetwork.MaxAdHelper
import com.mibefen.internal.runSafely

/**
 * Extracts the mediation key for the application, taking the first one available
 * from the MAX, LevelPlay and Chartboost helpers in that order.
 */
internal fun extractMediationKey(): String? = runSafely {
    // Each helper is asked only when every earlier one returned null; runSafely wraps the whole
    // chain, including a lookup that throws.
    MaxAdHelper.instance.sdkKey
        ?: LevelPlayAdHelper.getApplicationKey()
        ?: ChartboostAdHelper.getApplicationId()
}
