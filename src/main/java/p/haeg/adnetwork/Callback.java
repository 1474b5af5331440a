/*
 * Lists a verified outcome and four block or report outcomes.
 */
package p.haeg.adnetwork;

public enum Callback {
    VERIFIED,
    BLOCK_ONLY,
    REPORT_ONLY,
    BLOCK_AND_SEND,
    REPORT_AND_SEND
}
