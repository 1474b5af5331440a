/*
 * Enumerates four section kinds: general info, mediations, ad networks and features.
 */
package p.haeg.adnetwork

enum class SectionType {
    GENERAL_INFO,
    MEDIATIONS,
    AD_NETWORKS,
    FEATURES
}
