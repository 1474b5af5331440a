/*
 * A mutable holder with public fields, any of which may be null. Only the bid domain has a getter;
 * the other fields are read and written directly.
 */
package p.haeg.adnetwork;

/**
 * The blocklist match behind a blocked ad: the bid's domain and creative, the list version, the
 * redirect type and the rule that matched.
 */
public class BlockingInfo {
    public String bidDomain;
    public String bidCreativeId;
    public String blockingListVersion;
    public Integer rdType;
    public String ruleId;

    public String getBidDomain() {
        return bidDomain;
    }
}
