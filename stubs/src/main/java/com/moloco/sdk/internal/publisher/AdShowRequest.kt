// Stand-in for Moloco SDK class AdShowRequest: the request sent when an ad is shown.
package com.moloco.sdk.internal.publisher

class AdShowRequest(val url: String, val data: String?)
