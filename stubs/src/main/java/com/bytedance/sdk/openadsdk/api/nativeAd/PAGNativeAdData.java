// Stand-in for Pangle SDK class PAGNativeAdData: a native ad's texts, icon and media type, and the served ad's data.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import org.json.JSONObject;

public class PAGNativeAdData {
    public enum PAGNativeMediaType {
        PAGNativeMediaTypeImage,
        PAGNativeMediaTypeVideo
    }

    private final String title;
    private final String description;
    private final String buttonText;
    private final PAGImageItem icon;
    private final PAGNativeMediaType mediaType;
    /** The served ad's data (its JSON, with its click id and landing page), as the SDK keeps it. */
    private final JSONObject adData;

    public PAGNativeAdData(String title, String description, String buttonText, PAGImageItem icon, PAGNativeMediaType mediaType,
                           JSONObject adData) {
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.icon = icon;
        this.mediaType = mediaType;
        this.adData = adData;
    }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getButtonText() { return buttonText; }

    public PAGImageItem getIcon() { return icon; }

    public PAGNativeMediaType getMediaType() { return mediaType; }
}
