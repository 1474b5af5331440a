// Stand-in for Moloco SDK interface ExternalLinkHandler: opens an ad's click-through URL.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

interface ExternalLinkHandler {
    fun handle(url: String)
}
