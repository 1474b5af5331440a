/*
 * Lists the creative kinds an ad can carry, each paired with the string value that names it, such
 * as VIDEO with "video" or VAST with "programmatic/vast-vpaid".
 */
package p.haeg.adnetwork

enum class CreativeType(val value: String) {
    UNKNOWN("unknown"),
    HTML("html"),
    VIDEO("video"),
    NORMAL("normal"),
    MRAID_HTML("programmatic/mraid"),
    MRAID_HTML_URL("programmatic/mraid-url"),
    MRAID_HTML_VIDEO("programmatic/admob-video"),
    MRAID_HTML_ENCODED("programmatic/static-interstitial"),
    VAST_ENCODED("programmatic/vast"),
    VAST("programmatic/vast-vpaid"),
    JSON("comet/campaign"),
    ADMOB_AD_REDIRECTION("programmatic/scar-admob-video"),
    ADMOB_AD_REDIRECTION_2("programmatic/scar-admob-display");
}
