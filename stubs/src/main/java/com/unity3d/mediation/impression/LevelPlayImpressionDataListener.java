// Stand-in for Unity LevelPlay SDK interface LevelPlayImpressionDataListener: told of each impression.
package com.unity3d.mediation.impression;

public interface LevelPlayImpressionDataListener {
    void onImpressionSuccess(LevelPlayImpressionData impressionData);
}
