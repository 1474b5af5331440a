/*
 * Enumerates ad kinds, each carrying an integer typeId. The ids run from 1 to 16 with none
 * repeated, but they do not follow declaration order: NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO takes 7
 * although it is declared fourth. A lookup from a stored or received id must therefore compare
 * typeId rather than rely on ordinal() positions.
 */
package p.haeg.adnetwork;

/**
 * Enum representing the different types of ads supported by the system.
 * Each ad type is associated with a unique integer identifier.
 */
public enum AdType2 {
    UNIFIED_NATIVE_AD(1),
    UNIFIED_NATIVE_AD_WITH_VIDEO(2),
    NATIVE_CUSTOM_TEMPLATE_AD(3),
    NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO(7),
    NATIVE_AD(4),
    NATIVE_BANNER_AD(5),
    INTERSTITIAL_AD_JSON(6),
    REWARDED_AD_HTML(8),
    REWARDED_AD_MRAID(9),
    REWARDED_AD_VAST(10),
    REWARDED_AD_JSON(11),
    INTERSTITIAL_VAST(12),
    NATIVE_VAST(13),
    REWARDED_INTERSTITIAL_AD_HTML(14),
    INTERSTITIAL_AD_JSON_2(15),
    REWARDED_AD_JSON_2(16);

    public final int typeId;

    AdType2(int typeId) {
        this.typeId = typeId;
    }

    /**
     * Returns a fresh array in declaration order on each call, so a caller can change it without
     * affecting other callers.
     */
    public static AdType2[] all() {
        return new AdType2[]{
                UNIFIED_NATIVE_AD,
                UNIFIED_NATIVE_AD_WITH_VIDEO,
                NATIVE_CUSTOM_TEMPLATE_AD,
                NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO,
                NATIVE_AD,
                NATIVE_BANNER_AD,
                INTERSTITIAL_AD_JSON,
                REWARDED_AD_HTML,
                REWARDED_AD_MRAID,
                REWARDED_AD_VAST,
                REWARDED_AD_JSON,
                INTERSTITIAL_VAST,
                NATIVE_VAST,
                REWARDED_INTERSTITIAL_AD_HTML,
                INTERSTITIAL_AD_JSON_2,
                REWARDED_AD_JSON_2
        };
    }

    public int getTypeId() {
        return typeId;
    }
}
