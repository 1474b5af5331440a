/*
 * Suspend entry point that hands MAX provider initialization to AdRequestDispatcher and returns
 * its Boolean result unchanged.
 */
package com.game.opsdk.ad.dispatcher

import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.provider.max.MaxAdProvider
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.ensureMaxAdProviderInitializedLambda(provider: MaxAdProvider, adData: OPAdData): Boolean {
    return AdRequestDispatcher.suspendEnsureMaxAdProviderInitialized(provider, adData)
}
