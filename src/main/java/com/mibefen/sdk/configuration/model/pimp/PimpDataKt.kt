@file:JvmName("PimpDataKt")

package com.mibefen.sdk.configuration.model.pimp

import p.haeg.adnetwork.ContentDecoder
import p.haeg.adnetwork.LevelPlayAdHelper
import p.haeg.adnetwork.MaxAdHelper
import p.haeg.adnetwork.runSafely

/**
 * Extracts the mediation key for the application, taking the first one available
 * from the MAX, LevelPlay and Chartboost helpers in that order.
 */
internal fun extractMediationKey(): String? = runSafely {
    // Each helper is asked only when every earlier one returned null; runSafely wraps the whole
    // chain, including a lookup that throws.
    MaxAdHelper.getSdkKey()
        ?: LevelPlayAdHelper.getApplicationKey()
        ?: ContentDecoder.getApplicationId()
}
