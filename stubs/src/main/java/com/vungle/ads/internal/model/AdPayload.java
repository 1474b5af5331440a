// Stand-in for Vungle SDK internal class AdPayload: a served ad, its ad unit (template settings, trackers)
// and its MRAID arguments (the markup).
package com.vungle.ads.internal.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdPayload {
    /** A cacheable asset (image, video) of the template. */
    public static class CacheableReplacement {
        private final String url;

        public CacheableReplacement(String url) { this.url = url; }

        public String getUrl() { return url; }
    }

    /** The template's text values and cacheable assets. */
    public static class TemplateSettings {
        private final Map<String, String> normalReplacements;
        private final Map<String, CacheableReplacement> cacheableReplacements;

        public TemplateSettings(Map<String, String> normalReplacements, Map<String, CacheableReplacement> cacheableReplacements) {
            this.normalReplacements = normalReplacements;
            this.cacheableReplacements = cacheableReplacements;
        }

        public Map<String, String> getNormalReplacements() { return normalReplacements; }

        public Map<String, CacheableReplacement> getCacheableReplacements() { return cacheableReplacements; }
    }

    /** The ad unit: its id, template, deeplink and tracking URLs by event. */
    public static class AdUnit {
        private final String id;
        private final TemplateSettings templateSettings;
        private final String deeplinkUrl;
        private final Map<String, List<String>> tpat;

        public AdUnit(String id, TemplateSettings templateSettings, String deeplinkUrl, Map<String, List<String>> tpat) {
            this.id = id;
            this.templateSettings = templateSettings;
            this.deeplinkUrl = deeplinkUrl;
            this.tpat = tpat;
        }

        public String getId() { return id; }

        public TemplateSettings getTemplateSettings() { return templateSettings; }

        public String getDeeplinkUrl() { return deeplinkUrl; }

        public Map<String, List<String>> getTpat() { return tpat; }
    }

    private final AdUnit adUnit;
    private final Map<String, String> mraidArgs = new HashMap<>();

    public AdPayload(AdUnit adUnit, Map<String, String> mraidArgs) {
        this.adUnit = adUnit;
        if (mraidArgs != null) this.mraidArgs.putAll(mraidArgs);
    }

    public AdUnit adUnit() { return adUnit; }

    public Map<String, String> getMRAIDArgsInMap() { return mraidArgs; }
}
