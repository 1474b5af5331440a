/*
 * Receives player info, which may be null, from playback.
 */
package p.haeg.adnetwork

interface PlaybackCallback {

    fun onPlayerInfo(playerInfo: PlayerInfo?)

}
