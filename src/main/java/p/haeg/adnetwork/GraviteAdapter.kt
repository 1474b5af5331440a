/*
 * Adapter info for Gravite: reports AATKit's version, enabled only when the AATKit class exists.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.intentsoftware.addapptr.AATKit

class GraviteAdapter : AdapterInfo() {

    override val adSdk = AdSdk.GRAVITE

    override val adapterVersion: String get() = AATKit.getVersion()

    override fun isAdapterEnabled() = AdUtils.classExists("com.intentsoftware.addapptr.AATKit")

}
