/*
 * Enumerates ad placements as one constant per network-and-format pair, grouped by network prefix,
 * and offers allTypes() as a hand-written array of the same constants. allTypes() lists every
 * declared constant in declaration order, so its contents match values() element by element. The
 * two lists must be edited together, or a new placement goes missing from allTypes().
 */
package p.haeg.adnetwork;

/**
 * Constant order fixes each ordinal(), so inserting a constant shifts the ordinal of every
 * constant after it; for example, a new entry placed before ADCOLONY_BANNER moves that constant
 * from ordinal 4 to 5.
 */
public enum AdPlacementType {

    /**
     * Format suffixes are not uniform across networks (NATIVEAD versus NATIVE, REWARDED versus
     * REWARDED_AD), so code matching these names has to use the exact constant rather than a
     * shared suffix.
     */
    APPDEAL_BANNER,
    APPDEAL_INTERSTITIAL,
    APPDEAL_NATIVEAD,
    APPDEAL_REWARDED,

    ADCOLONY_BANNER,
    ADCOLONY_INTERSTITIAL,
    ADCOLONY_REWARDED,

    ADMOB_BANNER,
    ADMOB_INTERSTITIAL,
    ADMOB_NATIVEAD,
    ADMOB_NATIVE_CUSTOM_AD,
    ADMOB_REWARDED_AD,
    ADMOB_REWARDED_INTERSTITIAL_AD,

    ADMOST_BANNER,
    ADMOST_INTERSTITIAL,
    ADMOST_REWARDED,
    ADMOST_NATIVE,

    CUSTOM_BANNER,
    CUSTOM_INTERSTITIAL,
    CUSTOM_REWARDED,
    CUSTOM_NATIVE,

    FACEBOOK_BANNER,
    FACEBOOK_INTERSTITIAL,
    FACEBOOK_NATIVEAD,
    FACEBOOK_NATIVE_BANNER_AD,
    FACEBOOK_REWARDED_AD,

    FYBER_BANNER,
    FYBER_INTERSTITIAL,
    FYBER_REWARDED_AD,

    GAM_BANNER,
    GAM_INTERSTITIAL,
    GAM_NATIVEAD,
    GAM_NATIVE_CUSTOM_AD,
    GAM_REWARDED_AD,
    GAM_REWARDED_INTERSTITIAL_AD,

    GRAVITE_BANNER,
    GRAVITE_INTERSTITIAL,
    GRAVITE_REWARDED,
    GRAVITE_NATIVE,

    /**
     * IRONSOURCE has only a banner constant, while LEVELPLAY has only interstitial and rewarded
     * constants.
     */
    IRONSOURCE_BANNER,

    LEVELPLAY_INTERSTITIAL,
    LEVELPLAY_REWARDED,

    INMOBI_BANNER,
    INMOBI_INTERSTITIAL,
    INMOBI_REWARDED,
    INMOBI_NATIVE,

    MAX_BANNER,
    MAX_INTERSTITIAL,
    MAX_REWARDED_AD,
    MAX_NATIVE_AD,

    /**
     * Within a group the order differs between networks (here interstitial comes first); this
     * affects ordinals only, not lookup by name.
     */
    MYTARGET_INTERSTITIAL,
    MYTARGET_REWARDED,
    MYTARGET_BANNER,
    MYTARGET_NATIVE,

    MINTEGRAL_BANNER,
    MINTEGRAL_INTERSTITIAL,
    MINTEGRAL_NATIVEAD,
    MINTEGRAL_REWARDED,

    PREBID_BANNER,
    PREBID_INTERSTITIAL,
    PREBID_REWARDED,
    PREBID_NATIVE,

    PANGLE_BANNER,
    PANGLE_INTERSTITIAL,
    PANGLE_REWARDED,
    PANGLE_NATIVE,

    UNITY_BANNER,
    UNITY_INTERSTITIAL,
    UNITY_REWARDED_AD,

    VUNGLE_BANNER,
    /**
     * VUNGLE_NATIVE_BANNER and VUNGLE_NATIVE are separate constants, so both must be handled
     * wherever Vungle native formats are matched.
     */
    VUNGLE_NATIVE_BANNER,
    VUNGLE_INTERSTITIAL,
    VUNGLE_REWARDED_AD,
    VUNGLE_NATIVE,

    YANDEX_INTERSTITIAL,
    YANDEX_REWARDED,
    YANDEX_BANNER,
    YANDEX_NATIVE,

    /**
     * OPEN_WRAP_DFP has no native constant, and VIBER_EXCHANGE below has only a native one.
     */
    OPEN_WRAP_DFP_BANNER,
    OPEN_WRAP_DFP_INTERSTITIAL,
    OPEN_WRAP_DFP_REWARDED,

    VIBER_EXCHANGE_NATIVE,

    XIAOMI_INTERSTITIAL,
    XIAOMI_REWARDED,
    XIAOMI_BANNER,
    /**
     * The semicolon ending the constant list is required because a constructor and a method
     * follow.
     */
    XIAOMI_NATIVE;


    /**
     * Enum constructors are implicitly private; this one takes no arguments, so the constants
     * carry no per-constant data.
     */
    AdPlacementType() {
    }

    /**
     * Builds a new array on each call, so a caller may modify the result without affecting later
     * calls; it holds all 86 constants in declaration order.
     */
    public static AdPlacementType[] allTypes(){
        // Example: index 4 holds ADCOLONY_BANNER and the last index, 85, holds XIAOMI_NATIVE, the
        // same as values()[4] and values()[85].
        return new AdPlacementType[]{
                APPDEAL_BANNER,
                APPDEAL_INTERSTITIAL,
                APPDEAL_NATIVEAD,
                APPDEAL_REWARDED,

                ADCOLONY_BANNER,
                ADCOLONY_INTERSTITIAL,
                ADCOLONY_REWARDED,

                ADMOB_BANNER,
                ADMOB_INTERSTITIAL,
                ADMOB_NATIVEAD,
                ADMOB_NATIVE_CUSTOM_AD,
                ADMOB_REWARDED_AD,
                ADMOB_REWARDED_INTERSTITIAL_AD,

                ADMOST_BANNER,
                ADMOST_INTERSTITIAL,
                ADMOST_REWARDED,
                ADMOST_NATIVE,

                CUSTOM_BANNER,
                CUSTOM_INTERSTITIAL,
                CUSTOM_REWARDED,
                CUSTOM_NATIVE,

                FACEBOOK_BANNER,
                FACEBOOK_INTERSTITIAL,
                FACEBOOK_NATIVEAD,
                FACEBOOK_NATIVE_BANNER_AD,
                FACEBOOK_REWARDED_AD,

                FYBER_BANNER,
                FYBER_INTERSTITIAL,
                FYBER_REWARDED_AD,

                GAM_BANNER,
                GAM_INTERSTITIAL,
                GAM_NATIVEAD,
                GAM_NATIVE_CUSTOM_AD,
                GAM_REWARDED_AD,
                GAM_REWARDED_INTERSTITIAL_AD,

                GRAVITE_BANNER,
                GRAVITE_INTERSTITIAL,
                GRAVITE_REWARDED,
                GRAVITE_NATIVE,

                IRONSOURCE_BANNER,

                LEVELPLAY_INTERSTITIAL,
                LEVELPLAY_REWARDED,

                INMOBI_BANNER,
                INMOBI_INTERSTITIAL,
                INMOBI_REWARDED,
                INMOBI_NATIVE,

                MAX_BANNER,
                MAX_INTERSTITIAL,
                MAX_REWARDED_AD,
                MAX_NATIVE_AD,

                MYTARGET_INTERSTITIAL,
                MYTARGET_REWARDED,
                MYTARGET_BANNER,
                MYTARGET_NATIVE,

                MINTEGRAL_BANNER,
                MINTEGRAL_INTERSTITIAL,
                MINTEGRAL_NATIVEAD,
                MINTEGRAL_REWARDED,


                PREBID_BANNER,
                PREBID_INTERSTITIAL,
                PREBID_REWARDED,
                PREBID_NATIVE,

                PANGLE_BANNER,
                PANGLE_INTERSTITIAL,
                PANGLE_REWARDED,
                PANGLE_NATIVE,

                UNITY_BANNER,
                UNITY_INTERSTITIAL,
                UNITY_REWARDED_AD,

                VUNGLE_BANNER,
                VUNGLE_NATIVE_BANNER,
                VUNGLE_INTERSTITIAL,
                VUNGLE_REWARDED_AD,
                VUNGLE_NATIVE,

                YANDEX_INTERSTITIAL,
                YANDEX_REWARDED,
                YANDEX_BANNER,
                YANDEX_NATIVE,

                OPEN_WRAP_DFP_BANNER,
                OPEN_WRAP_DFP_INTERSTITIAL,
                OPEN_WRAP_DFP_REWARDED,

                VIBER_EXCHANGE_NATIVE,

                XIAOMI_INTERSTITIAL,
                XIAOMI_REWARDED,
                XIAOMI_BANNER,
                XIAOMI_NATIVE
        };
    }


}
