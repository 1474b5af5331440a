/*
 * Stateless helpers. findWebView starts the recursive findWebViewIn at the window's decor view.
 * The string helpers accept null and return an empty or zero result for it instead of throwing.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView

/**
 * Finds the WebView that shows an ad inside a view tree.
 */
object WebUtils {

    /**
     * The view itself when it is a WebView, else the first WebView among its descendants, depth
     * first; null when there is none.
     */
    @JvmStatic
    fun findWebViewIn(view: Any?): WebView? {
        if (view is WebView) return view
        if (view is ViewGroup) {
            // Children are visited in index order, each subtree fully before the next, so the
            // first WebView in that order wins; the recursion goes one call deeper per view level.
            for (i in 0 until view.childCount) {
                findWebViewIn(view.getChildAt(i))?.let { return it }
            }
        }
        // Also returned for null or for any argument that is not a view.
        return null
    }

    /**
     * The first WebView in the activity's window.
     */
    @JvmStatic
    fun findWebView(activity: Activity?): WebView? = findWebViewIn(activity?.window?.decorView)

    /** A script result that carries no data: empty, "null", "undefined", an empty string, object or array. */
    @JvmStatic
    fun isEmptyJson(value: String?): Boolean =
        value.isNullOrEmpty() || value == "null" || value == "undefined" || value == "\"\"" || value == "{}" || value == "[]"

    /** The major Chrome version named in a user agent ("Chrome/85.0..." gives 85); 0 when none. */
    @JvmStatic
    fun parseChromeVersion(userAgent: String?): Int =
        userAgent?.let { Regex("Chrome/(\\d+)").find(it)?.groupValues?.get(1)?.toIntOrNull() } ?: 0
    /**
     * Every distinct match of the pattern in the text, such as the keywords that an ad's markup
     * holds; empty when there is no text or pattern.
     */
    @JvmStatic
    fun extractMatches(text: String?, pattern: java.util.regex.Pattern?): MutableSet<String> {
        // A HashSet, so repeats count once and order is lost. For example, "ab ab" with pattern ab
        // gives {ab}.
        val matches = HashSet<String>()
        if (text == null || pattern == null) return matches
        val matcher = pattern.matcher(text)
        // Each find resumes after the previous match, so overlapping matches are skipped, and a
        // pattern that can match empty text adds "".
        while (matcher.find()) matches.add(matcher.group())
        return matches
    }
}
