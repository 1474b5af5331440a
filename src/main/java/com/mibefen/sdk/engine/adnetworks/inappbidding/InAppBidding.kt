/*
 * The app implements this. Each getter takes a format and the mediation's ad unit id, and may
 * return null when there is no object.
 */
package com.mibefen.sdk.engine.adnetworks.inappbidding

import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * The app's in-app bidding objects (Prebid, Amazon, Nimbus) for an ad unit, which the engine
 * inspects along with the mediated ad.
 */
interface InAppBidding {
    fun getPrebidObject(adFormat: AdFormat, mediationAdUnitId: String): Any?
    fun getAmazonObject(adFormat: AdFormat, mediationAdUnitId: String): Any?
    fun getNimbusObject(adFormat: AdFormat, mediationAdUnitId: String): Any?
}
