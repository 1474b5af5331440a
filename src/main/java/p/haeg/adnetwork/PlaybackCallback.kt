package p.haeg.adnetwork

/**
 * Single callback that hands a PlayerInfo to its listener.
 */
internal interface PlaybackCallback {

    fun onPlayerInfo(playerInfo: PlayerInfo)

}
