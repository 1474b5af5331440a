// Stand-in for Moloco SDK interface PersistentHttpRequest: sends a tracking URL (retried until it goes through).
package com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport

interface PersistentHttpRequest {
    fun send(url: String)
}
