/*
 * load joins the non-empty expressions with '|', so ["a", "", "b"] gives a|b, and compiles the
 * result once. A null or all-empty array sets pattern to null. Each call replaces the previous
 * pattern.
 */
package p.haeg.adnetwork;

import org.json.JSONArray;

import java.util.regex.Pattern;

/**
 * The expressions ("spl") that pick URLs out of an ad's markup, joined into one pattern; null
 * while the config holds none.
 */
public class SplashConfig {

    public Pattern pattern;

    public void load(JSONArray expressions) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; expressions != null && i < expressions.length(); i++) {
            String expression = expressions.optString(i);
            if (expression.isEmpty()) continue;
            if (regex.length() > 0) regex.append('|');
            regex.append(expression);
        }
        // An invalid expression makes compile throw before the assignment, so the previous pattern
        // stays.
        pattern = regex.length() > 0 ? Pattern.compile(regex.toString()) : null;
    }

    public Pattern getPattern() {
        return pattern;
    }
}
