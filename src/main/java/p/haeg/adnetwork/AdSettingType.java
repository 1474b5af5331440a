/*
 * Enumerates five ad settings, each with a fixed int code from 900 to 904, exposed through value
 * and getValue.
 */
package p.haeg.adnetwork;

public enum AdSettingType {

    AUTOPLAY_SOUND(900),
    INTERSTITIAL_TIME_LIMIT(901),
    REWARDED_TIME_LIMIT(902),
    INTERSTITIAL_CLICKS_THRESHOLD_BLOCKING(903),
    REWARDED_CLICKS_THRESHOLD_BLOCKING(904),
    ;

    public final int value;

    AdSettingType(int value) {
        this.value = value;
    }

    /**
     * Builds a new array on every call, in declaration order, so a caller that changes it affects
     * no other caller.
     */
    public static AdSettingType[] all() {
        return new AdSettingType[]{
                AUTOPLAY_SOUND,
                INTERSTITIAL_TIME_LIMIT,
                REWARDED_TIME_LIMIT,
                INTERSTITIAL_CLICKS_THRESHOLD_BLOCKING,
                REWARDED_CLICKS_THRESHOLD_BLOCKING

        };
    }

    public int getValue() {
        return value;
    }

}
