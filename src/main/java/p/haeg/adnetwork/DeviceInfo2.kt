/*
 * Holds a device model and system version, printed under the DeviceInfo label.
 */
package p.haeg.adnetwork

data class DeviceInfo2(val model: String, val systemVersion: String) {
    override fun toString(): String {
        return "DeviceInfo(model=$model, systemVersion=$systemVersion)"
    }
}
