/*
 * Callback contract for an activity being attached, its info extracted as two strings, and a
 * reset.
 */
package p.haeg.adnetwork

import android.app.Activity
import java.lang.ref.WeakReference

interface ActivityInfoListener {

    fun onActivityAttached(activity: WeakReference<Activity?>)

    fun onActivityInfoExtracted(mainInfo: String, extractedActivityClassName: String)

    fun onActivityReset()
}
