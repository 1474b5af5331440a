/*
 * Player report; duration defaults to -1 and videoUrl to null when not given.
 */
package p.haeg.adnetwork

data class PlayerInfo(
    val initialPlaybackState: VolumeState,
    val wasAbleToMute: Boolean,
    val duration: Long = -1,
    val videoUrl: String? = null
)
