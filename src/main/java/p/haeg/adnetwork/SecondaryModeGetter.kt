/*
 * Exposes AdSdkManager's secondary flag as a no-argument Boolean function.
 */
package p.haeg.adnetwork

object SecondaryModeGetter : () -> Boolean {
    override fun invoke(): Boolean = AdSdkManager.isSecondaryFlagSet
}
