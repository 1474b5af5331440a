/*
 * Exposes AdSdkManager's primary flag as a no-argument Boolean function.
 */
package p.haeg.adnetwork

object PrimaryModeGetter : () -> Boolean {
    override fun invoke(): Boolean = AdSdkManager.isPrimaryFlagSet
}
