/*
 * Enumerates the reason codes attached to error and diagnostic reports. SafeHandler, for one, tags
 * the throwables it catches with SDK_EXCEPTION.
 */
package p.haeg.adnetwork;

public enum ErrorReason {
    SDK_CRASH,
    APP_CRASH,
    SDK_EXCEPTION,
    DEBUG,
    PIMP,
    UNSUPPORTED_SDK,
    WEBVIEW_MISSING,
    JSON_DATA_MISSING,
    SDK_ANR,
    APP_ANR,
    LIFECYCLE,
    AD_NETWORK_NOT_SUPPORTED,
    MISSING_AD_LISTENER,
    FILE_CORRUPTED,
    CONFIG_FAILED,
    REQUEST_FAILED,
    MAIN_THREAD,
    AD_NETWORK_MISMATCH,
    TL_ACTIVITY_NOT_FOUND,
    CT_ACTIVITY_NOT_FOUND,
    TEST_FEATURES_AD_FAILED,
    TEST_APP_SUMMARY,
    INTEGRATION_DASHBOARD_INFO,
    BIGO_ADS_IMPL_MISSING,
    AMZNP;

    /**
     * Builds a fresh array on each call, so a caller can change it without affecting anyone else.
     * It lists all 25 constants in declaration order, so a new constant must be added here as well
     * or getAll will leave it out.
     */
    public static ErrorReason[] getAll() {
        return new ErrorReason[]{
                SDK_CRASH,
                APP_CRASH,
                SDK_EXCEPTION,
                DEBUG,
                PIMP,
                UNSUPPORTED_SDK,
                WEBVIEW_MISSING,
                JSON_DATA_MISSING,
                SDK_ANR,
                APP_ANR,
                LIFECYCLE,
                AD_NETWORK_NOT_SUPPORTED,
                MISSING_AD_LISTENER,
                FILE_CORRUPTED,
                CONFIG_FAILED,
                REQUEST_FAILED,
                MAIN_THREAD,
                AD_NETWORK_MISMATCH,
                TL_ACTIVITY_NOT_FOUND,
                CT_ACTIVITY_NOT_FOUND,
                TEST_FEATURES_AD_FAILED,
                TEST_APP_SUMMARY,
                INTEGRATION_DASHBOARD_INFO,
                BIGO_ADS_IMPL_MISSING,
                AMZNP
        };
    }
}
