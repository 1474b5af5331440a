/*
 * Decides, for URLs and header-bidding requests seen in a WebView, whether to block, report or
 * only block, using UrlBlockResolver, and passes the outcome to WebViewAdBlocker callbacks.
 * checkUrls wraps a plain URL set as JSON entries and processJsonUrls parses a serialized list;
 * both then go through processUrlArray, while processDecision classifies a single request. State
 * is shared across calls: blockedUrls and handledUrls remove repeats, firstBlockResult and
 * firstReportResult keep the first decisions, and adResult collects block and report reasons. Once
 * a block decision exists or the callbacks report ready, every entry point returns early. release
 * drops the callbacks and the resolver.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdStateResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coordinates URL scanning and blocking state for a WebView.
 *
 * It tracks already-processed URLs and the first block and report decisions,
 * and delegates classification to UrlBlockResolver.
 */
public class AdUrlProcessor {

    /**
     * URLs the resolver returned a block, report or block-only action for. Later passes skip them
     * without resolving again and count them as handled.
     */
    public final SafeSet<String> handledUrls = new SafeSet<>();
    /**
     * Every new URL accepted in processUrlArray is added here before it is resolved, whatever the
     * result. checkUrls and processUrlArray use it to drop URLs they have already seen.
     */
    public SafeSet<String> blockedUrls = new SafeSet<>();

    public WebViewAdBlocker callbacks;
    public UrlBlockResolver ruleEngine;
    /**
     * The html taken from the args of the last amazon-typed entry. handleHtml injects it into the
     * WebView.
     */
    public String html;

    /**
     * Neither reset nor release clears this. After the first block decision, checkUrls and
     * processUrlArray return true and the other entry points return at once for the rest of this
     * object's life.
     */
    public AdDecision firstBlockResult = null;
    public AdDecision firstReportResult = null;

    /**
     * processDecision sets this to true, and only release sets it back to false. So
     * processDecision classifies at most one request between releases.
     */
    public boolean processing = false;

    /**
     * Starts as UNKNOWN. changeAdStateIfNeeded later moves it to BLOCKED or REPORTED as decisions
     * arrive.
     */
    public AdResult adResult = new AdResult(AdStateResult.UNKNOWN);

    public AdUrlProcessor(UrlBlockResolver engine, WebViewAdBlocker callbacks) {
        // A null engine is replaced by a default resolver, so ruleEngine is non-null until
        // release.
        this.ruleEngine = engine != null ? engine : new UrlBlockResolver();
        this.callbacks = callbacks;
    }

    public AdResult getAdResult() {
        return adResult;
    }

    /**
     * Resets the processed URLs and the collected result.
     */
    public void reset() {
        handledUrls.clear();
        blockedUrls.clear();
        // Clears the resolver's cache so that decisions from the previous ad are not reused.
        ruleEngine.clearCache();
        adResult.releaseResources();
    }

    /**
     * Clears internal state and releases references held by this processor.
     */
    public void release() {
        // After this, ruleEngine is null; reset would then throw, while processDecision returns
        // early and processUrlArray returns false.
        callbacks = null;
        handledUrls.clear();
        blockedUrls.clear();
        if (ruleEngine != null) {
            ruleEngine.reset();
            ruleEngine = null;
        }
        processing = false;
        adResult.releaseResources();
    }

    /**
     * Evaluates the urls that were not seen before. Returns true when a block
     * decision was already made or the callbacks are ready.
     */
    public boolean checkUrls(WeakReference<WebView> webViewReference, Set<String> urls) {
        // Returning true here means no further checking is needed.
        if (firstBlockResult != null || (callbacks != null && callbacks.isReady())) {
            return true;
        }
        // Returns false for a missing or garbage-collected WebView, or for a null or empty URL
        // set.
        if (webViewReference == null || webViewReference.get() == null || urls == null || urls.isEmpty()) {
            return false;
        }
        // Works on a copy so that removeAll does not change the caller's set.
        Set<String> urlsToCheck = new HashSet<>(urls);
        // Example: urls {a, b} with blockedUrls {a} leaves {b}, which is sent on as [{"url":"b"}].
        urlsToCheck.removeAll(blockedUrls.snapshot());
        if (urlsToCheck.isEmpty()) {
            return false;
        }
        try {
            JSONArray urlJsonList = new JSONArray();
            for (String urlStr : urlsToCheck) {
                JSONObject urlJsonObject = new JSONObject();
                urlJsonObject.put("url", urlStr);
                urlJsonList.put(urlJsonObject);
            }
            return processUrlArray(webViewReference, urlJsonList);
        } catch (JSONException e) {
            return false;
        }
    }

    public final void handleHtml(WeakReference<WebView> webViewReference) {
        // Nothing is injected when no amazon html has been stored yet or when the callbacks have
        // been released.
        if (!TextUtils.isEmpty(html) && callbacks != null) {
            callbacks.injectScript(webViewReference, html);
        }
    }

    /**
     * Processes a serialized JSON url list.
     */
    public void processJsonUrls(WeakReference<WebView> webViewReference, String urlListStr) {
        // A payload whose text starts with "null", such as a serialized null value, is dropped
        // without parsing.
        if (webViewReference == null || urlListStr.startsWith("null")
                || firstBlockResult != null || (callbacks != null && callbacks.isReady())) {
            return;
        }
        JSONArray urlJsonList;
        try {
            urlJsonList = new JSONArray(urlListStr);
            processUrlArray(webViewReference, urlJsonList);
        } catch (JSONException e) {
            // A malformed payload is ignored.
        }
    }

    /**
     * Classifies a single request and starts blocking or reporting if needed.
     */
    public void processDecision(WeakReference<WebView> webViewReference, HeaderBiddingProperties headerBiddingProperties) {
        if (processing || firstBlockResult != null || webViewReference == null
                || webViewReference.get() == null || ruleEngine == null || (callbacks != null && callbacks.isReady())) {
            return;
        }
        // The flag is set before resolving, so it stays true even when the result does not match
        // and the method returns early.
        processing = true;
        AdDecision result = ruleEngine.resolveRequest(headerBiddingProperties);
        if (!result.isMatch()) {
            return;
        }
        List<AdDecision> singleAdDecisionList = new ArrayList<>();
        singleAdDecisionList.add(result);

        // Only BLOCK_AND_SEND and REPORT_AND_SEND act here; any other action leaves state
        // unchanged apart from the processing flag.
        switch (result.getActionResult()) {
            case BLOCK_AND_SEND:
                if (firstBlockResult == null) {
                    firstBlockResult = result;
                }
                adResult.blockReasons.add(result.getBlockReason());
                // Without callbacks, the reason is recorded in adResult but nothing is scanned or
                // reported.
                if (callbacks == null) {
                    return;
                }
                callbacks.scanResources(webViewReference, singleAdDecisionList, new RunnableTask(() -> {
                    // callbacks is read again when the task runs, so a release between scheduling
                    // and running skips the stop and the report.
                    if (callbacks != null && !adResult.blockReasons.isEmpty()) {
                        callbacks.stop();
                        adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                        callbacks.reportBlockedAds(webViewReference, adResult.blockReasons, null, null);
                    }
                }));
                break;
            case REPORT_AND_SEND:
                if (firstReportResult == null) {
                    firstReportResult = result;
                }
                // The detailed report carries all block and report reasons collected so far, not
                // only this request's reason. applyBlocking is called with both flags false.
                adResult.reportReasons.add(result.getBlockReason());
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                if (callbacks != null) {
                    callbacks.applyBlocking(webViewReference, singleAdDecisionList, false, false);
                    callbacks.reportBlockedAdsDetailed(webViewReference, adResult.blockReasons, adResult.reportReasons, null, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Deduplicates a url payload against previously seen urls and blocks or
     * reports the matching ones.
     */
    public boolean processUrlArray(WeakReference<WebView> webViewReference, JSONArray urlArray) {
        if (firstBlockResult != null || (callbacks != null && callbacks.isReady())) {
            return true;
        }
        // Records whether a report happened before this call. Report-driven applyBlocking only
        // runs if none had.
        boolean firstReport = firstReportResult != null;
        if (webViewReference == null || webViewReference.get() == null || urlArray.length() < 1) {
            return false;
        }
        boolean handledAny = false;
        try {
            Set<String> correctedUrlSet = new HashSet<>();
            JSONArray actualUrlList = new JSONArray();
            // The first pass builds correctedUrlSet, holding the URLs not seen before, and
            // actualUrlList, holding the entries to resolve. For an amazon entry, its args are
            // forwarded, its html is stored, and each pattern match in that html that is not yet
            // in blockedUrls becomes its own entry. The amazon entry itself is always appended,
            // but its own url is not added to correctedUrlSet.
            for (int i = 0; i < urlArray.length(); i++) {
                JSONObject urlJsonObject = urlArray.getJSONObject(i);
                String urlStr = urlJsonObject.optString("url");
                String docType = urlJsonObject.optString("type", "");
                if (docType.equalsIgnoreCase("amazon")) {
                    try {
                        JSONObject innerArgsJson = new JSONObject(urlJsonObject.getString("args"));
                        forwardAmazonArgs(innerArgsJson);
                        this.html = innerArgsJson.optString("html");
                        for (String s : WebUtils.extractMatches(this.html, AdSdkManager2.getDefaultInstance().getPattern())) {
                            if (!blockedUrls.contains(s)) {
                                correctedUrlSet.add(s);
                                JSONObject urlJobj = new JSONObject();
                                urlJobj.put("url", s);
                                actualUrlList.put(urlJobj);
                            }
                        }
                        actualUrlList.put(urlJsonObject);
                    } catch (JSONException e) {
                        MibeFenLog.ignore(e);
                    }
                } else if (!blockedUrls.contains(urlStr)) {
                    correctedUrlSet.add(urlStr);
                    actualUrlList.put(urlJsonObject);
                }
            }
            // Returns false when nothing new was found, for example when every URL is already in
            // blockedUrls.
            if (correctedUrlSet.isEmpty()) {
                return handledAny;
            }
            // New URLs are marked as seen before they are resolved, so a repeated payload skips
            // them even if the resolver returns no action.
            blockedUrls.addAll(correctedUrlSet);
            Set<AdBlockReason> blockReasonList = new HashSet<>();
            Set<AdBlockReason> reportReasonList = new HashSet<>();
            List<AdDecision> blockResultList = new ArrayList<>();
            List<AdDecision> reportResultList = new ArrayList<>();
            boolean blockingToApply = false;
            String singleBlockCreativeId = null;
            String singleReportCreativeId = null;
            for (int i = 0; i < actualUrlList.length(); i++) {
                JSONObject actualJson = actualUrlList.getJSONObject(i);
                String urlStr = actualJson.optString("url");
                String docType = actualJson.optString("type");
                // URLs already classified in an earlier call count toward the true result without
                // being resolved again.
                if (handledUrls.contains(urlStr)) {
                    handledAny = true;
                    continue;
                }
                // release may have cleared the resolver; in that case the method stops and returns
                // false.
                if (this.ruleEngine == null) return false;
                // The entry type is passed as null when it is absent.
                AdDecision result = this.ruleEngine.resolve(urlStr, actualJson.optString("type", null));
                switch (result.getActionResult()) {
                    case BLOCK_AND_SEND:
                        if (firstBlockResult == null) {
                            firstBlockResult = result;
                        }
                        handledUrls.add(urlStr);
                        handledAny = true;
                        blockResultList.add(result);
                        blockReasonList.add(result.getBlockReason());
                        // The creative ids are the first non-empty domainReason and originalUrl
                        // across block, report and block-only results. Example: a first result
                        // with an empty domainReason and a second with "x" give
                        // singleBlockCreativeId "x".
                        if (TextUtils.isEmpty(singleBlockCreativeId)) {
                            singleBlockCreativeId = result.getDomainReason();
                        }
                        if (TextUtils.isEmpty(singleReportCreativeId)) {
                            singleReportCreativeId = result.getOriginalUrl();
                        }
                        break;
                    case REPORT_AND_SEND:
                        if (firstReportResult == null) {
                            firstReportResult = result;
                        }
                        handledUrls.add(urlStr);
                        // A report does not set handledAny; only block, block-only or
                        // already-handled URLs make the method return true.
                        reportReasonList.add(result.getBlockReason());
                        reportResultList.add(result);
                        if (TextUtils.isEmpty(singleBlockCreativeId)) {
                            singleBlockCreativeId = result.getDomainReason();
                        }
                        if (TextUtils.isEmpty(singleReportCreativeId)) {
                            singleReportCreativeId = result.getOriginalUrl();
                        }
                        break;
                    case BLOCK_ONLY:
                        // Block-only results record no reason. They only cause attachWebView to be
                        // called after the loop.
                        handledUrls.add(urlStr);
                        if (TextUtils.isEmpty(singleBlockCreativeId)) {
                            singleBlockCreativeId = result.getDomainReason();
                        }
                        if (TextUtils.isEmpty(singleReportCreativeId)) {
                            singleReportCreativeId = result.getOriginalUrl();
                        }
                        handledAny = true;
                        blockingToApply = true;
                        break;
                    default:
                        break;
                }
                // After resolving, autoplay entries notify the callbacks with their URL, and
                // amazon entries inject the stored html.
                if (!TextUtils.isEmpty(docType) && docType.equalsIgnoreCase("autoplay") && callbacks != null) {
                    callbacks.onScriptLoaded(urlStr);
                } else if (!TextUtils.isEmpty(docType) && docType.equalsIgnoreCase("amazon")) {
                    handleHtml(webViewReference);
                }
            }
            // Without callbacks, the reasons are not merged into adResult and nothing is reported.
            if (callbacks == null) {
                return handledAny;
            }
            adResult.blockReasons.addAll(blockReasonList);
            adResult.reportReasons.addAll(reportReasonList);
            // When anything is to be blocked, the block report waits for scanResources to finish.
            // The return below then skips attachWebView and the detailed report for this call.
            if (!blockResultList.isEmpty()) {
                // Effectively-final copies are needed because the lambda captures these values.
                String finalSingleBlockCreativeId = singleBlockCreativeId;
                String finalSingleReportCreativeId = singleReportCreativeId;
                callbacks.scanResources(webViewReference, blockResultList, new RunnableTask(() -> {
                    if (callbacks != null) {
                        if (!blockReasonList.isEmpty()) {
                            callbacks.stop();
                            adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                            callbacks.reportBlockedAds(webViewReference, blockReasonList, finalSingleBlockCreativeId, finalSingleReportCreativeId);
                        } else {
                            if (!reportResultList.isEmpty()) {
                                if (!firstReport && !callbacks.isBlocking()) {
                                    callbacks.applyBlocking(webViewReference, reportResultList, false, false);
                                }
                                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                                callbacks.reportBlockedAdsDetailed(webViewReference, blockReasonList, reportReasonList, finalSingleBlockCreativeId, finalSingleReportCreativeId);
                            }
                        }
                    }
                }));
                return handledAny;
            } else if (!reportResultList.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                if (!firstReport && !callbacks.isBlocking()) {
                    callbacks.applyBlocking(webViewReference, reportResultList, false, false);
                }
            }
            if (blockingToApply) {
                callbacks.attachWebView(webViewReference);
            }
            // The detailed report is sent synchronously here. On the block path it is sent only
            // from inside the scan task.
            if (!reportReasonList.isEmpty()) {
                callbacks.reportBlockedAdsDetailed(webViewReference, blockReasonList, reportReasonList, singleBlockCreativeId, singleReportCreativeId);
            }
        } catch (JSONException e) {
            // A JSON error in either pass ends processing, and the method returns handledAny as it
            // stood at that point.
            MibeFenLog.ignore(e);
        }
        return handledAny;
    }

    public final void forwardAmazonArgs(JSONObject argsJson) {
        if (callbacks != null) {
            // The amazon args are passed to the callbacks as a config update; after release they
            // are dropped.
            callbacks.updateConfig(argsJson);
        }
    }

}
