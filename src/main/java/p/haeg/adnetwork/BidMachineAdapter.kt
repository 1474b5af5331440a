/*
 * Describes the BidMachine network: it counts as enabled only when the BidMachine class is
 * present, and its version is read from the VERSION field.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import io.bidmachine.BidMachine

class BidMachineAdapter : AdapterInfo() {

    override val adSdk: AdSdk = AdSdk.BID_MACHINE

    override fun isAdapterEnabled(): Boolean =
        AdUtils.classExists("io.bidmachine.BidMachine")

    override val adapterVersion: String
        get() = AdapterRegistry.getVersionFromField(
            BidMachine::class.java,
            "VERSION"
        )

}
