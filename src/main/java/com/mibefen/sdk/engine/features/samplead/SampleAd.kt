/*
 * A row holder; the ids stay -1 when the ad's context lacks them, and sampleTimestamp is a
 * System.currentTimeMillis value.
 */
package com.mibefen.sdk.engine.features.samplead

/**
 * One sampled creative as "sample_table" keeps it: the ids of its network and formats, and when its
 * sample was last sent.
 */
class SampleAd {
    var creativeId: String? = null
    var adNetwork: Int = -1
    var adFormat: Int = -1
    var presentationAdFormat: Int = -1
    var adFormatClass: Int = -1
    var sampleTimestamp: Long = 0
}
