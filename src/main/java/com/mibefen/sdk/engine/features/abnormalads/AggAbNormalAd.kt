/*
 * A plain data holder with no logic; ids default to null and counts and times to 0.
 */
package com.mibefen.sdk.engine.features.abnormalads

/**
 * How often one creative behaved abnormally, aggregated per ad: the creative and unit, its type,
 * format and format class, how many ads were counted and when it was seen last and before.
 */
class AggAbNormalAd {
    var gUuid: String? = null
    var cid: String? = null
    var uid: String? = null
    var adt: Int = 0
    var adf: Int = 0
    var adfc: Int = 0
    var numberOfAds: Int = 0
    var previousSeen: Long = 0
    var lastSeen: Long = 0
}
