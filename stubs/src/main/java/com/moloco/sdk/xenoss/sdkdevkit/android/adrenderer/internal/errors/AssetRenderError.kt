// Stand-in for Moloco SDK class AssetRenderError: why a native ad's asset could not be prepared.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors

class AssetRenderError(val message: String)
