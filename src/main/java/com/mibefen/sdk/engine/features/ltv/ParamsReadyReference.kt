/*
 * Wraps a receiver as a one-argument function, so that invoking it passes the given holder to that
 * receiver's onParamsReady.
 */
package com.mibefen.sdk.engine.features.ltv

import p.haeg.adnetwork.AdContextHolder
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ParamsReadyReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    LtvAdFlow::class.java,
    "onParamsReady",
    "onParamsReady(Lcom/mibefen/sdk/engine/diagnostic/Params;)V",
    0
), (AdContextHolder) -> Any? {
    override fun invoke(params: AdContextHolder): Any? {
        // The cast throws ClassCastException unless the receiver is an LtvAdFlow.
        return (receiver as LtvAdFlow).onParamsReady(params)
    }
}
