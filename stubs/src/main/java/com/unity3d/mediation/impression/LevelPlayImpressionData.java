// Stand-in for Unity LevelPlay SDK class LevelPlayImpressionData: an impression's data (revenue, currency...).
package com.unity3d.mediation.impression;

import org.json.JSONObject;

public class LevelPlayImpressionData {
    private final JSONObject allData;

    public LevelPlayImpressionData(JSONObject allData) { this.allData = allData; }

    public JSONObject getAllData() { return allData; }
}
