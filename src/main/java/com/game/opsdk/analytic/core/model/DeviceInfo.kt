package com.game.opsdk.analytic.core.model

/**
 * Device and App information model
 */
data class DeviceInfo(
    /**
     * Platform, "Android" by default
     */
    val platform: String = "Android",
    
    /**
     * OS version
     */
    val osVersion: String = "",
    
    /**
     * Resolution
     */
    val resolution: String = "",
    
    /**
     * Screen size (inch)
     */
    val inch: Double = 0.0,
    
    /**
     * Memory size
     */
    val memory: Int = 0,
    
    /**
     * CPU cores
     */
    val cpuCores: Int = 0,
    
    /**
     * Device category
     */
    val deviceCategory: String = "",
    
    /**
     * Network status
     */
    val networkStatus: String = "",
    
    /**
     * Time zone offset (seconds)
     */
    val timeZoneOffsetSeconds: Int = 0,
    
    /**
     * User language
     */
    val language: String = "",
    
    /**
     * Device manufacturer
     */
    val deviceManufacturer: String = "",
    
    /**
     * Device brand name
     */
    val deviceBrandName: String = "",
    
    /**
     * Device model name
     */
    val deviceModelName: String = "",
    
    /**
     * Android ID
     */
    val androidId: String = "",
    
    /**
     * User agent
     */
    val userAgent: String = "",
    
    /**
     * Screen pixel density
     */
    val screenDensity: String = "",
    
    /**
     * Whether is emulator
     */
    val isEmulator: Boolean = false,
    
    /**
     * Whether is rooted device
     */
    val isRooted: Boolean = false
) {
    /**
     * Left empty so extension members can be declared on DeviceInfo.Companion and called as
     * DeviceInfo.name(...). Every constructor parameter has a default, so DeviceInfo() is valid
     * and holds empty strings, zeros and false until real values are supplied.
     */
    companion object
}
