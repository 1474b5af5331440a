/*
 * Finds a player view by class name inside a displayed activity and passes that view's first child
 * to the base player's event handling.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup

internal class PlayerViewAdapter(playerParams: PlayerParams) : AudioTrackPlayer(playerParams) {

    init {
        initialize()
    }

    override fun handleEvent(adObject: Any?, callback: PlaybackCallback) {

        (adObject as? Activity)?.let {
            ViewFinder.findViewByClassName(
                it, playerConfig.playerViewPackageKeys.toTypedArray()
            ) as? ViewGroup
        }?.let { playerView ->
            playerView.getChildAt(0)?.let {
                // The call ends without handling if the object is not an Activity, no matching
                // ViewGroup is found, or the view has no children.
                super.handleEvent(it, callback)
            }
        }
    }
}
