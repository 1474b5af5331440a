/*
 * A mutable record of session timing values, with every field starting at -1 until it is assigned.
 */
package com.mibefen.sdk.engine.features.ltv

data class LtvMetaData(
    var duration: Int = -1,
    var start_session: Long = -1,
    var end_session: Long = -1,
    var threshold_time: Long = -1
)
