/*
 * Suspends while the shared repository instance stores the given snapshot.
 */
package com.mibefen.sdk.engine.features.ltv

import p.haeg.adnetwork.LtvAdRepository

internal suspend fun saveLtvAdSnapshot(snapshot: LtvAd) {
    LtvAdRepository.instance.save(snapshot)
}
