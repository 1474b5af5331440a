/*
 * Receives each finished load stage with its success-or-failure result.
 */
package com.game.opsdk.ad.loader.coordinator

interface AdLoadStageResultCallback {
    fun onStageCompleted(stage: LoadStage, result: StageResult)
}
