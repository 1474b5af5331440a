/*
 * Decides whether a URL, a bidder creative or a JSON tree of URLs matches block-list rules read
 * from AppConfig on every call, and returns an AdDecision. URL matching tries debug rules first,
 * then Play Store app ids, then host rules. Host rules use character-reversed host suffixes as
 * config keys and are tried from most to least specific. Each match stores a MatchEntry in cache.
 * The last AdDecision argument is true unless that same entry was already stored under the same
 * key, so a repeat can be told from a first match. The cache grows until clearCache or reset
 * empties it.
 */
package p.haeg.adnetwork;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves if created view URL should be blocked or reported.
 */
public class UrlBlockResolver {

    /**
     * Captures the allowed characters after a literal "?id=": in
     * "details?id=com.example.app&hl=en" the group is "com.example.app", stopping at &.
     */
    public static final Pattern PLAY_STORE_ID_PATTERN = Pattern.compile("\\?id=([a-zA-Z0-9\\._-]+)");

    public JSONObject config;
    /**
     * Maps a URL, or a debug key, to the last MatchEntry recorded for it; isCachedMatch compares
     * against it.
     */
    public final Map<String, MatchEntry> cache;

    /**
     * Esta clase es para mantener el valor previo hasheado y guardado
     */
    public class MatchEntry {
        /**
         * equals and hashCode use all three fields, so a cached entry counts as a repeat only when
         * domain, pattern and creative value all agree.
         */
        public String domain;
        public String pattern;
        public String value;

        public MatchEntry(String domain, String value) {
            this.domain = domain;
            this.pattern = "";
            this.value = value;
        }

        public MatchEntry(String domain, String pattern, String value) {
            this.domain = domain;
            this.pattern = pattern;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MatchEntry check = (MatchEntry) o;
            return Objects.equals(domain, check.domain) && Objects.equals(pattern, check.pattern) && Objects.equals(value, check.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(domain, pattern, value);
        }
    }

    public UrlBlockResolver() {
        cache = new HashMap<>();
        config = new JSONObject();
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * These three getters read AppConfig on every call, so block-list changes apply to the next
     * resolution without resetting this object.
     */
    public final JSONObject getConfig() {
        return AppConfig.instance.getBlockListConfig().getBidders();
    }

    public final JSONObject getOverrideConfig() {
        return AppConfig.instance.getBlockListConfig().getDomains();
    }

    public final JSONObject getFallbackConfig() {
        return AppConfig.instance.getBlockListConfig().getClkDomains();
    }

    public void reset() {
        cache.clear();
    }

    /**
     * Matches only when both the bidding name and the creative id are non-empty and the bidders
     * config holds an object under the name with the creative id as a key; the name is passed
     * reversed as the third argument.
     */
    public AdDecision resolveRequest(HeaderBiddingProperties headerBiddingProperties) {
        AdDecision result = new AdDecision(false);

        if (headerBiddingProperties == null) {
            return result;
        }

        if (TextUtils.isEmpty(headerBiddingProperties.getCreativeId()) ||
                TextUtils.isEmpty(headerBiddingProperties.getBiddingName())) {
            return result;
        }

        String network = headerBiddingProperties.getBiddingName();
        String creativeId = headerBiddingProperties.getCreativeId();

        JSONObject match = getConfig();
        if (match.has(network)) {
            JSONObject check = match.optJSONObject(network);
            if (check != null && check.has(creativeId)) {
                result = new AdDecision(
                    true,
                    network + ":" + creativeId,
                    new StringBuilder(network).reverse().toString(),
                    check.optString(creativeId),
                    creativeId,
                    true
                );
            }
        }

        return result;
    }

    public AdDecision resolveUrl(String url) throws JSONException {
        if (TextUtils.isEmpty(url)) {
            return new AdDecision(false);
        }
        return matchUrl(url, getOverrideConfig());
    }

    /**
     * For an IFRAME tag in any letter case, the fallback config is tried first and a hit is marked
     * with rdType 2. Otherwise, or when that misses, the override config decides.
     */
    public AdDecision resolve(String url, String tag) throws JSONException {
        if (tag != null) {
            if (tag.equalsIgnoreCase("IFRAME")) {
                AdDecision fallback = matchUrl(url, getFallbackConfig());
                if (fallback.isMatch()) {
                    fallback.rdType = 2;
                    return fallback;
                }
            }
        }

        return matchUrl(url, getOverrideConfig());
    }

    public final AdDecision matchUrl(String url, JSONObject config) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        AdDecision debugDomain = matchBlockDomain(url, host);

        if (debugDomain != null) {
            return debugDomain;
        }

        AdDecision result = new AdDecision(false);

        // Without a host, only the debug rules above can match; Uri.parse gives no host for a
        // scheme-less URL such as "example.com/path".
        if (host != null) {
            AdDecision playstore = matchPlayStore(url, config);

            if (playstore.isMatch()) {
                return playstore;
            }

            // For host "ads.cdn.example.com" this gives ["moc.elpmaxe.ndc.sda", "moc.elpmaxe.ndc",
            // "moc.elpmaxe"]: reversed suffixes, most specific first, and never the lone top-level
            // label.
            List<String> possible = reverseAll(splitHostSuffixes(host));

            for (int i = 0; i < possible.size(); i++) {
                String check = possible.get(i);

                if (!config.has(check)) {
                    continue;
                }

                // optJSONObject yields null for a string value, which sends a plain creative id
                // down the else branch.
                JSONObject jsonObject = config.optJSONObject(check);

                if (jsonObject != null) {
                    // An object key searches pattern objects across all candidate suffixes, least
                    // specific first; if nothing hits, the loop moves on to the next, shorter
                    // suffix.
                    List<String> uniqueList = new ArrayList<>(possible);
                    Collections.reverse(uniqueList);

                    AdDecision listMatch = matchInList(url, check, uniqueList, config);
                    if (listMatch != null) {
                        return listMatch;
                    }
                } else {
                    String matchIds = config.optString(check);

                    if (TextUtils.isEmpty(matchIds)) {
                        continue;
                    }

                    // A string key searches only the suffixes from this one down to the shortest,
                    // least specific first, so patterns under those keys take precedence over the
                    // domain-wide id.
                    List<String> uniqueList = new ArrayList<>(possible.subList(i, possible.size()));
                    Collections.reverse(uniqueList);

                    result = matchInList(url, check, uniqueList, config);
                    if (result != null) {
                        return result;
                    }

                    // No pattern matched, so the whole domain matches, with the string value as
                    // its creative id.
                    MatchEntry entry = new MatchEntry(check, matchIds);

                    result = new AdDecision(
                        true,
                        url,
                        check,
                        matchIds,
                        !isCachedMatch(url, entry)
                    );

                    cacheMatch(url, entry);

                    return result;
                }
            }
        }

        return result;
    }

    /**
     * A null or empty tree gives an empty set; otherwise every string leaf that matches the
     * override config is collected.
     */
    public Set<AdDecision> collectUrls(JSONObject targetHierarchy) throws JSONException {
        Set<AdDecision> collectedUrls = new HashSet<>();
        if (targetHierarchy == null || targetHierarchy.length() < 1) {
            return collectedUrls;
        }

        return collectUrlsFrom(targetHierarchy, getOverrideConfig(), collectedUrls);
    }

    public final Set<AdDecision> collectUrlsFrom(JSONObject json, JSONObject config, Set<AdDecision> collectedUrls) throws JSONException {
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = json.get(key);

            // Only string or URL values are matched; numbers, booleans and nulls are skipped.
            if ((value instanceof String || value instanceof URL)) {
                String url = json.getString(key);
                AdDecision result = matchUrl(url, config);
                if (result.isMatch()) {
                    collectedUrls.add(result);
                }
            } else if (value instanceof JSONObject) {
                collectUrlsFrom(json.getJSONObject(key), config, collectedUrls);
            } else if (value instanceof JSONArray) {
                JSONArray jsonArray = json.getJSONArray(key);
                if (jsonArray.length() > 0) {
                    // The array is turned into an object whose keys come from
                    // JsonUtils.createIndexJsonArray, so its elements are walked by the same
                    // recursion; empty arrays are skipped.
                    collectUrlsFrom(jsonArray.toJSONObject(JsonUtils.createIndexJsonArray(jsonArray.length())), config, collectedUrls);
                }
            }
        }

        return collectedUrls;
    }

    /**
     * Searches each key in pathParts, in order, for an object that maps URL patterns to creative
     * ids. Within one object the first pattern that hits wins, and an empty-string key acts as a
     * catch-all for that object, checked only after its patterns. Returns null, not a non-match
     * decision, when nothing hits or pathParts is empty.
     */
    public final AdDecision matchInList(String url, String domain, List<String> pathParts, JSONObject config) {
        AdDecision result = null;

        if (pathParts.isEmpty()) {
            return result;
        }

        for (String path : pathParts) {
            JSONObject pathObject = config.optJSONObject(path);

            if (pathObject == null) {
                continue;
            }

            JSONArray urlPatterns = pathObject.names();

            if (urlPatterns == null) {
                continue;
            }

            for (int i = 0; i < urlPatterns.length(); i++) {
                String urlPattern = urlPatterns.optString(i);
                String creativeId = pathObject.optString(urlPattern);

                // A pattern containing * must match the whole URL as a regex. Without *, the
                // pattern only has to occur in the URL, and both the pattern and its creative id
                // must be non-empty.
                if (urlPattern.contains("*")) {
                    String regex = wildcardToRegex(urlPattern);

                    if (url.matches(regex)) {
                        MatchEntry entry = new MatchEntry(domain, urlPattern, creativeId);

                        result = new AdDecision(
                            true,
                            url,
                            path,
                            creativeId,
                            urlPattern,
                            !isCachedMatch(url, entry)
                        );

                        cacheMatch(url, entry);

                        return result;
                    }
                } else if (url.contains(urlPattern) && !urlPattern.isEmpty() && !TextUtils.isEmpty(creativeId)) {
                    MatchEntry entry = new MatchEntry(domain, urlPattern, creativeId);

                    result = new AdDecision(
                        true,
                        url,
                        path,
                        creativeId,
                        urlPattern,
                        !isCachedMatch(url, entry)
                    );

                    cacheMatch(url, entry);

                    return result;
                }
            }

            if (pathObject.has("")) {
                String creativeId = pathObject.optString("");

                MatchEntry entry = new MatchEntry(domain, creativeId);

                result = new AdDecision(
                    true,
                    url,
                    path,
                    creativeId,
                    !isCachedMatch(url, entry)
                );

                cacheMatch(url, entry);

                return result;
            }
        }

        return result;
    }

    /**
     * Builds every suffix that has at least two labels and returns them shortest first: "a.b.com"
     * gives ["b.com", "a.b.com"], and a one-label host gives an empty list.
     */
    public final List<String> splitHostSuffixes(String host) {
        List<String> urls = new ArrayList<>();

        StringBuilder builder = new StringBuilder(host);

        String[] splitted = builder.toString().split("\\.");

        for (int i = 0; i < splitted.length - 1; i++) {
            StringBuilder currentUrl = new StringBuilder(splitted[i]);
            for (int j = i + 1; j < splitted.length; j++) {
                currentUrl.append("." + splitted[j]);
            }
            urls.add(currentUrl.toString());
        }

        Collections.reverse(urls);

        return urls;
    }

    public final void cacheMatch(String url, MatchEntry entry) {
        cache.put(url, entry);
    }

    /**
     * Reverses the characters of each entry and then the list order, turning shortest-first
     * suffixes into reversed keys, longest first.
     */
    public final List<String> reverseAll(List<String> paths) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            StringBuilder currentUrl = new StringBuilder(paths.get(i));
            urls.add(currentUrl.reverse().toString());
        }

        Collections.reverse(urls);

        return urls;
    }

    /**
     * True only when the key already maps to an equal entry; a different entry under the same key
     * counts as new, and cacheMatch then overwrites it.
     */
    public final boolean isCachedMatch(String url, MatchEntry entry) {
        MatchEntry cached = cache.get(url);
        return cached != null && cached.equals(entry);
    }

    /**
     * Active only while the publisher debug config reports debug. The primary flag, then the
     * secondary flag, return a fixed decision keyed by a reversed test domain, whatever the URL.
     * Otherwise each listed debug block domain matches when its reversal equals the host or when
     * the URL contains it. Returns null when no debug rule applies.
     */
    public final AdDecision matchBlockDomain(String url, String host) {
        AdSdkManager sdkManager = AdSdkManager.instance;
        AdDecision result = null;

        if (sdkManager.getPublisherConfig() != null && sdkManager.getPublisherConfig().getDebugConfig().isDebug()) {
            if (sdkManager.isPrimaryFlagSet()) {
                String block = new StringBuilder("testing.block-domain.com").reverse().toString();

                MatchEntry entry = new MatchEntry(block, null, "1#31:m");

                result = new AdDecision(
                    true,
                    "https://debug.block-domain.com",
                    block,
                    "1#31:m",
                    "block.bundle.example.com",
                    !isCachedMatch(block, entry)
                );

                // Cached under the reversed domain rather than the URL, so only the first call
                // while the cache holds this entry is flagged as new.
                cacheMatch(block, entry);

                return result;
            } else if (sdkManager.isSecondaryFlagSet()) {
                String report = new StringBuilder("testing.report-domain.com").reverse().toString();

                MatchEntry entry = new MatchEntry(report, null, "0#31:m");

                result = new AdDecision(
                    true,
                    "https://debug.report-domain.com",
                    report,
                    "0#31:m",
                    "report.bundle.example.com",
                    !isCachedMatch(report, entry)
                );

                cacheMatch(report, entry);

                return result;
            }

            for (String domain : sdkManager.getPublisherConfig().getDebugConfig().getBlockDomains()) {
                String reverseDomain = new StringBuilder(domain).reverse().toString();
                if (reverseDomain.equals(host) || url.contains(domain)) {
                    MatchEntry entry = new MatchEntry(url, null, "1#11:m");

                    result = new AdDecision(
                        true,
                        domain,
                        url,
                        "1#11:m",
                        !isCachedMatch(url, entry)
                    );

                    cacheMatch(url, entry);

                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Each *-separated part becomes a group between .* runs: "ads*banner" gives
     * ".*(ads)+.*(banner)+.*". Parts are inserted unescaped, so a dot in the pattern matches any
     * character, and a trailing * adds nothing because split drops trailing empty strings.
     */
    public final String wildcardToRegex(String pattern) {
        String[] parts = pattern.split("\\*");
        StringBuilder regexBuilder = new StringBuilder();

        regexBuilder.append(".*");

        for (String part : parts) {
            regexBuilder.append("(").append(part).append(")+").append(".*");
        }

        return regexBuilder.toString();
    }

    /**
     * Searches for the id only in the part of the URL from the store host onward. A hit also
     * requires the id as a key in the object found under Constants.playStorePackage; every other
     * case returns a non-match decision, never null.
     */
    public final AdDecision matchPlayStore(String url, JSONObject config) {
        // first we need to handle the playstore domain
        int indexOfPlayStore = url.indexOf("play.google.com");

        if (indexOfPlayStore > -1) {
            // Cuts the URL at the store host, then decodes HTML entities so "&amp;" forms still
            // reach the id pattern.
            String urlSplit = url.substring(indexOfPlayStore);

            String decodedUrl = Html.fromHtml(urlSplit).toString();

            Matcher m = PLAY_STORE_ID_PATTERN.matcher(decodedUrl);

            if (m.find()) {
                try {
                    String id = m.group(1);

                    if (TextUtils.isEmpty(id)) {
                        return new AdDecision(false);
                    }

                    String path = Constants.playStorePackage;

                    JSONObject check = config.optJSONObject(path);

                    if (check != null && check.has(id)) {
                        String creativeId = check.optString(id);

                        MatchEntry entry = new MatchEntry(path, id, creativeId);

                        AdDecision result = new AdDecision(
                            true,
                            url,
                            path,
                            creativeId,
                            id,
                            !isCachedMatch(url, entry)
                        );

                        cacheMatch(url, entry);

                        return result;
                    }
                } catch (IndexOutOfBoundsException e) {
                    MibeFenLog.ignore(e);
                }
            }
        }

        return new AdDecision(false);
    }

}
