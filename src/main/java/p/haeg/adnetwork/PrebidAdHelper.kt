package p.haeg.adnetwork

internal object PrebidAdHelper {

    /**
     * Checks whether the given ad's `interstitialAdUnitState` field reads `READY_TO_DISPLAY_PREBID`.
     *
     * @param ad The ad object to inspect.
     * @return `true` if the state is detected; `false` otherwise.
     */
    fun isReadyToDisplayPrebid(ad: Any): Boolean {
        val field = ReflectionUtils.findFieldInHierarchy(ad::class.java, "interstitialAdUnitState") ?: return false
        // The field may be private; a missing field returns false instead of failing.
        field.isAccessible = true
        // Compares the string form, so an enum constant or a String with that name both match.
        return field.get(ad)?.toString() == "READY_TO_DISPLAY_PREBID"
    }

    /**
     * Fetches the GAM ad unit ID from the given ad object using reflection.
     *
     * @param ad The ad object to inspect.
     * @return The GAM ad unit ID if available, otherwise `null`.
     */
    fun getGamAdUnitId(ad: Any): String? = runSafely {
        val field = ReflectionUtils.findFieldInHierarchy(ad::class.java, "gamAdUnitId")
        field.isAccessible = true
        // A value that is not a String yields null.
        field.get(ad) as? String
    }
}
