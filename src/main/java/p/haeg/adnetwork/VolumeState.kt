/*
 * Player volume as muted, unmuted or not known.
 */
package p.haeg.adnetwork

enum class VolumeState {
    Muted,
    UnMuted,
    Unknown
}
