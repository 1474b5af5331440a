// Stand-in for Moloco SDK class Bid: a won OpenRTB bid, its bid response and show request.
package com.moloco.sdk.internal.ortb.model

class Bid(
    val adm: String,
    val ext: Ext,
    val showRequestUrl: String?,
    val showRequestData: String?,
) {
    /** The bid's extension: the whole bid response. */
    class Ext(val bidResponse: String?)
}
