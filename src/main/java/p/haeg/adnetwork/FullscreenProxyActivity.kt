package p.haeg.adnetwork

import android.app.Activity

/**
 * The activity that a full-screen ad is shown through; the dashboard's time-limit check watches
 * for it in the foreground.
 */
internal class FullscreenProxyActivity : Activity()
