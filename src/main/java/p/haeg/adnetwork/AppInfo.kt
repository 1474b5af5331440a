/*
 * Holds an app's version and build strings; either may be null.
 */
package p.haeg.adnetwork

data class AppInfo(
    val version: String?,
    val build: String?
)
