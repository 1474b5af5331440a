/*
 * Defines the log tag constants, and AdConfigInitializer logs under TAG. The JvmName lets Java
 * code reach them through AdConfigParamKt.
 */
@file:JvmName("AdConfigParamKt")

package com.game.opsdk.ad.config

const val TAG = "OPAdLog"

const val TAG_MEDIATION = "OPAdMediation"

const val TAG_LOAD_RE = "OPAdLoadReload"

const val TAG_START = "OPAdStart"

const val TAG_SHOW = "OPAdShow"

const val TAG_ECPM = "OPAdEcpm"

const val TAG_BIDDIND = "OPAdBidding"

const val TAG_LOAD = "OPAdLoad"

const val TAG_LOAD_CLOSE = "OPAdLoadCloseReload"

const val TAG_MAX_WAT = "OPAdMAXWat"
