/*
 * Single-method functional interface that turns ad network parameters into an AdController, or
 * null when none can be built.
 */
package p.haeg.adnetwork

public fun interface AdBridgeProvider {
    public fun createBridge(adNetworkParams: AdNetworkParams): AdController?
}
