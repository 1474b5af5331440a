/*
 * Holds the outcome of checking an ad against a block list and derives what to do about it. The
 * constructor stores the inputs, then setVersion parses a reason code out of the list version, and
 * then computeState maps match and version to a BLOCKED, REPORTED or VERIFIED state.
 * getActionResult turns the first character of the version, plus needToSend, into a callback.
 * Equality and hashing ignore needToSend and stateResult.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdStateResult;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdDecision {
    public final Boolean match;
    public final String domain;
    public final String originalUrl;
    public final Boolean needToSend;
    /**
     * Changed only through setVersion, and only to a non-empty value. Its first character picks
     * the action, and its 'digits#number' part gives blockReason.
     */
    public String version;
    public String bcid;
    public Integer rdType;
    /**
     * Filled by parseBlockReason. It stays null when the version is empty or has no
     * 'digits#number' part.
     */
    public AdBlockReason blockReason;
    /**
     * Derived once in the constructor. Calling setVersion later does not recompute it; only a new
     * computeState call does.
     */
    public AdStateResult stateResult;

    public AdStateResult getStateResult() {
        return stateResult;
    }

    /**
     * Reverses character by character, so "ads.com" gives "moc.sda".
     */
    public String getReversedDomain() {
        StringBuilder sb = new StringBuilder(domain);
        return sb.reverse().toString();
    }

    public AdBlockReason getBlockReason() {
        return blockReason;
    }

    /**
     * Only the user-defined app reason yields a value. It gives the creative id when the domain
     * equals Constants.playStorePackage and the literal "Unknown" otherwise. Every other reason,
     * including null, gives null.
     */
    public String getDomainReason() {
        if (blockReason == AdBlockReason.BLOCKLIST_TYPE_BRAND_SAFETY_USER_DEFINED_APP) {
            if (!TextUtils.isEmpty(domain) && domain.equals(Constants.playStorePackage)) {
                return bcid;
            } else {
                return "Unknown";
            }
        }
        return null;
    }

    /**
     * needToSend and stateResult are left out, and hashCode hashes the same seven fields, so the
     * two methods agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdDecision adDecision = (AdDecision) o;
        return Objects.equals(match, adDecision.match) && Objects.equals(domain, adDecision.domain) && Objects.equals(version, adDecision.version) && Objects.equals(bcid, adDecision.bcid) && Objects.equals(rdType, adDecision.rdType) && Objects.equals(originalUrl, adDecision.originalUrl) && blockReason == adDecision.blockReason;
    }

    /**
     * The primitive send is boxed, so needToSend is never null through this constructor.
     */
    public AdDecision(Boolean match, String originalUrl, String domain, String version, String bcid, boolean send) {
        this(match, originalUrl, domain, version, bcid, null, send);
    }

    public AdDecision(Boolean match, String originalUrl, String domain, String version, boolean send) {
        this(match, originalUrl, domain, version, null, null, send);
    }

    /**
     * needToSend stays null here. getActionResult never reads it because version is null and it
     * returns VERIFIED first.
     */
    public AdDecision(Boolean match) {
        this(match, null, null, null, null, null, null);
    }

    public AdDecision(
            Boolean match,
            String originalUrl,
            String domain,
            String version,
            String bcid,
            Integer rdType,
            Boolean needToSend
    ) {
        this.match = match;
        this.originalUrl = originalUrl;
        this.domain = domain;
        // Must run before computeState, because it sets version and blockReason, which the state
        // depends on.
        setVersion(version);
        this.bcid = bcid;
        this.rdType = rdType;
        this.needToSend = needToSend;
        // unboxing fails fast on a null match
        match.booleanValue();
        computeState();
    }

    /**
     * Exposes the checked URL only for the user-defined domain reason and returns null otherwise.
     */
    public String getOriginalUrl() {
        if (blockReason == AdBlockReason.BLOCKLIST_TYPE_BRAND_SAFETY_USER_DEFINED_DOMAIN) {
            return originalUrl;
        }
        return null;
    }

    @Override
    public String toString() {
        return "BLMatch{" + "match=" + match + ", bdmn='" + domain + '\'' + ", ver='" + version + '\'' + ", bcid='" + bcid + '\'' + ", rdType=" + rdType + ", needToSend=" + needToSend + ", originalCheckedUrl='" + originalUrl + '\'' + ", reason=" + blockReason + '}';
    }

    public boolean isMatch() {
        return match != null ? match : false;
    }

    public Callback getActionResult() {
        return getActionResult(false);
    }

    /**
     * No match gives VERIFIED. Otherwise block callbacks give BLOCKED, report callbacks give
     * REPORTED, and anything else gives VERIFIED. For example, match true, version "1.4#2" and
     * needToSend false give BLOCK_ONLY, hence BLOCKED.
     */
    public final void computeState() {
        if (!isMatch()) {
            stateResult = AdStateResult.VERIFIED;
            return;
        }
        switch (getActionResult(false)) {
            case BLOCK_ONLY:
            case BLOCK_AND_SEND:
                stateResult = AdStateResult.BLOCKED;
                break;
            case REPORT_ONLY:
            case REPORT_AND_SEND:
                stateResult = AdStateResult.REPORTED;
                break;
            default:
                stateResult = AdStateResult.VERIFIED;
        }
    }

    /**
     * A version starting with '0' only reports. '1' blocks unless report is true, which turns
     * blocking into reporting. needToSend selects the _AND_SEND variant. Any other first
     * character, a null or empty version, or no match falls through to VERIFIED. For example,
     * "0.9#1" with needToSend true gives REPORT_AND_SEND.
     */
    public Callback getActionResult(boolean report) {
        if (match != null && match) {
            if (version != null && !version.isEmpty()) {
                switch (this.version.charAt(0)) {
                    case '0':
                        return needToSend ? Callback.REPORT_AND_SEND : Callback.REPORT_ONLY;
                    case '1':
                        if (needToSend) {
                            return report ? Callback.REPORT_AND_SEND : Callback.BLOCK_AND_SEND;
                        } else {
                            return report ? Callback.REPORT_ONLY : Callback.BLOCK_ONLY;
                        }
                }
            } else {
                return Callback.VERIFIED;
            }
        }
        return Callback.VERIFIED;
    }

    /**
     * Null or empty input is ignored, which keeps the previous version and blockReason.
     */
    public final void setVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return;
        }
        this.version = version;
        parseBlockReason();
    }

    @Override
    public int hashCode() {
        return Objects.hash(match, domain, version, bcid, rdType, originalUrl, blockReason);
    }

    /**
     * Finds the first run of digits and dots followed by '#' and a number, and looks that number
     * up as the reason. For example, "v1.2#7" finds "1.2#7", splits off "7" and stores
     * AdBlockReason.valueOf(7). With no such run, blockReason is left as it was.
     */
    public final void parseBlockReason() {
        String pattern = "([0-9]|\\.)+#\\d+";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(version);
        if (m.find()) {
            if (m.group(0) != null) {
                String group = m.group(0);
                String[] splittedGroup = group.split("#");
                int blockReasonVal = Integer.parseInt(splittedGroup[1]);
                blockReason = AdBlockReason.valueOf(blockReasonVal);
            }
        }
    }

    /**
     * The match as an ad's report carries it: domain, creative id, list version and redirect type.
     */
    public BlockingInfo toBlockingInfo() {
        // Copies field references only; blockReason, needToSend and the state are not carried
        // over.
        BlockingInfo info = new BlockingInfo();
        info.bidDomain = domain;
        info.bidCreativeId = bcid;
        info.blockingListVersion = version;
        info.rdType = rdType;
        return info;
    }
}
