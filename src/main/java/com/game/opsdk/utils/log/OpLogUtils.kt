package com.game.opsdk.utils.log

import android.util.Log

/**
 * Wrapper around OpLogUtil settings
 */
object OpLogUtils {

    /**
     * Initializes the logging system
     */
    fun initialize(enabled: Boolean = false) {
        // Logging stays off unless enabled is true; the VERBOSE level then lets every message
        // through.
        OpLogUtil.setLoggable(enabled)
        OpLogUtil.setLogLevel(Log.VERBOSE)
        OpLogUtil.setShowMethodInfo(true)
        OpLogUtil.setShowThreadInfo(false)
    }

    /**
     * Turns logging on or off
     */
    fun setEnabled(enabled: Boolean) {
        // Changes only the on/off switch; level, method info and thread info stay as initialize
        // set them.
        OpLogUtil.setLoggable(enabled)
    }

    /**
     * Sets a custom log tag
     */
    fun setTag(tag: String) {
        OpLogUtil.setTAG(tag)
    }
}
