/*
 * Pulls URLs out of ad markup that may arrive inside a "<tns:Response" envelope holding a CDATA
 * section. unwrapResponse strips the envelope and CDATA markers and decodes entities; parseUrls
 * then walks the XML with a pull parser, keeping text nodes that are whole URLs and running a
 * shared regex over the rest. The string helpers are plain substring cuts and replacements with no
 * XML validation.
 */
package p.haeg.adnetwork;

import android.text.Html;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdXmlParser {
    /**
     * Adds every match of the pattern held by the default AdSdkManager2 to set; a
     * NullPointerException, for example from a null str or pattern, is swallowed and set keeps
     * whatever was added before it.
     */
    public static void collectMatches(String str, Set<String> set) {
        try {
            Matcher matcher = AdSdkManager2.getDefaultInstance().getPattern().matcher(str);
            while (matcher.find()) {
                set.add(matcher.group());
            }
        } catch (NullPointerException unused) {
        }
    }

    /**
     * Trims str, and only if it starts with str2 drops that prefix and cuts at the first str3;
     * example: "  <a>x</a> " with "<a>" and "</a>" gives "x". Without the prefix the trimmed input
     * comes back whole, and a missing end marker keeps everything after the prefix.
     */
    public static String substringBetween(String str, String str2, String str3) {
        String trim = str.trim();
        if (trim.length() > 0 && trim.startsWith(str2)) {
            trim = trim.substring(str2.length());
            int indexOf = trim.indexOf(str3);
            if (indexOf != -1 && indexOf <= trim.length()) {
                trim = trim.substring(0, indexOf);
            }
        }
        return trim;
    }

    public static String extractCdata(String str, boolean z) {
        // The closing marker is the escaped "]]&gt;"; an unescaped "]]>" left at the end is cut
        // off next.
        String substringBetween = substringBetween(z ? substringBetween(str, "<tns:Ad>", "</tns:Ad>") : str, "<![CDATA[", "]]&gt;");
        return substringBetween.endsWith("]]>") ? substringBetween.substring(0, substringBetween.length() - 3) : substringBetween;
    }

    public static String unwrapAndUnescape(String str) {
        return unescapeXml(unwrapResponse(str));
    }

    /**
     * Null or empty input is returned unchanged; only a "<tns:Response" envelope has its tns:Ad
     * body cut out and is run through Html.fromHtml before the check below.
     */
    public static String unwrapResponse(String str) {
        String str2;
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        boolean startsWith = str.startsWith("<tns:Response");
        String extractCdata = extractCdata(str, startsWith);
        if (startsWith) {
            extractCdata = Html.fromHtml(extractCdata).toString();
        }
        // Text that already opens with a tag is taken as decoded; anything else, for example
        // "&lt;VAST&gt;", is unescaped to "<VAST>".
        if (extractCdata.startsWith("<")) {
            str2 = extractCdata;
        } else {
            str2 = unescapeXml(extractCdata);
        }
        return str2;
    }

    public static String unescapeXml(String str) {
        // "&amp;" is decoded after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;" and not "<".
        return str.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replace("&quot;", "\"").replace("&apos;", "'");
    }

    public static String unescapeXmlStrict(String str) {
        // Decodes "&amp;" right after "&lt;", so "&amp;gt;" becomes ">" here but "&gt;" in
        // unescapeXml.
        return str.replace("&lt;", "<").replace("&amp;", "&").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'");
    }

    public static Set<String> parseUrls(String str) throws XmlPullParserException, IOException {
        Set<String> hashSet = new HashSet<>();
        if (!TextUtils.isEmpty(str)) {
            // Markup containing a tns:Ad element is unwrapped first so the parser sees the inner
            // ad XML instead of the envelope.
            if (str.indexOf("<tns:Ad>") > -1) {
                str = unwrapResponse(str);
            }
            XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
            newInstance.setNamespaceAware(true);
            XmlPullParser newPullParser = newInstance.newPullParser();
            newPullParser.setInput(new StringReader(str));
            int eventType = newPullParser.getEventType();
            // 1 is END_DOCUMENT, 4 is TEXT
            while (eventType != 1) {
                if (eventType == 4) {
                    String text = newPullParser.getText();
                    // Blank text nodes are skipped; a node that is a whole valid URL is kept
                    // trimmed, while other text is HTML-decoded when it holds an "&" and then
                    // searched with the shared pattern.
                    if (text != null && !text.trim().isEmpty()) {
                        String trim = text.trim();
                        if (URLUtil.isValidUrl(trim)) {
                            hashSet.add(trim);
                        } else if (trim.contains("&")) {
                            collectMatches(Html.fromHtml(trim).toString(), hashSet);
                        } else {
                            collectMatches(trim, hashSet);
                        }
                    }
                }
                // A parse error ends the walk instead of propagating, so URLs found before a
                // malformed part are still returned.
                try {
                    eventType = newPullParser.next();
                } catch (Exception e) {
                    MibeFenLog.ignore(e);
                    eventType = 1;
                }
            }
        }
        return hashSet;
    }
}
