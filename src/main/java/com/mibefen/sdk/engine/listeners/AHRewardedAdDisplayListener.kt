/*
 * Has one callback for each way of display, and each one passes the display surface with the ad
 * network and ad unit id.
 */
package com.mibefen.sdk.engine.listeners

import android.app.Activity
import android.app.Dialog
import com.mibefen.sdk.engine.AdSdk

/** Tells the app when a rewarded ad is displayed, in its own activity or in a dialog. */
interface AHRewardedAdDisplayListener {
    fun onRewardedAdDisplayedByActivity(activity: Activity, adNetwork: AdSdk, adUnitId: String)

    fun onRewardedAdDisplayedByDialog(dialog: Dialog, adNetwork: AdSdk, adUnitId: String)
}
