/*
 * Receives player data from a PlayerEventTracker, finds an ExoPlayer inside it, then stops the
 * player and clears its media items. It then listens for the player reaching STATE_READY and stops
 * and clears it again each time that happens, so playback that becomes ready later is also halted.
 * Releasing the adapter only releases the tracker.
 */
package p.haeg.adnetwork

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

class PlayerEventAdapter(eventBus: EventBus, playerParams: PlayerParams) : BasePlayerRenderer(playerParams,) {

     /**
      * Passes block as the callback, so the tracker's events flow into block.
      */
     val tracker = PlayerEventTracker(eventBus, playerParams, ::block)

     fun block(playerData: Any?) {
          if (playerData != null) {
               // Returns early when ExoPlayer is absent, so the class reference below is never
               // resolved.
               if(!AdUtils.isClassLoadable("com.google.android.exoplayer2.ExoPlayer")){
                    return
               }

               extractAndNotify(ExoPlayer::class.java, playerData) { playerInstance ->
                    if (playerInstance == null) return@extractAndNotify

                    stopAndClearPlayer(playerInstance)

                    if (AdUtils.isClassLoadable("com.google.android.exoplayer2.Player")) {
                         try {
                              // A failure while adding the listener is logged and swallowed; the
                              // first stop has already happened by then.
                              playerInstance.addListener(object : Player.Listener {
                                   override fun onPlaybackStateChanged(state: Int) {
                                        super.onPlaybackStateChanged(state)
                                        if (state == Player.STATE_READY) {
                                             stopAndClearPlayer(playerInstance)
                                        }
                                   }
                              })
                         } catch (e: Exception) {
                              MibeFenLog.ignore(e)
                         }
                    }
               }
          }
     }

     private fun stopAndClearPlayer(player: ExoPlayer) = player.run {
          stop()
          clearMediaItems()
     }

     override fun release() {
          tracker.release()
     }
}
