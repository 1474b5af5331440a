// Stand-in for DT Exchange (Inneractive) SDK class ImpressionData: a served ad's creative id.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final String creativeId;

    public ImpressionData(String creativeId) { this.creativeId = creativeId; }

    public String getCreativeId() { return creativeId; }
}
