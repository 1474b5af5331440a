/*
 * Names the two load phases a unified ad load distinguishes.
 */
package com.game.opsdk.ad.loader.coordinator

/**
 * 加载阶段
 */
enum class LoadStage {
    WATERFALL,
    MEDIATION
}
