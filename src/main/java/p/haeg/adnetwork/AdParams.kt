/*
 * Reads the renderer from an adapter's params, giving null when the adapter or its params are
 * null.
 */
package p.haeg.adnetwork

fun BaseAdapter?.getAdParamsConfig(): ScarBiddingRedirectData? {
    return this?.getParams()?.renderer
}
