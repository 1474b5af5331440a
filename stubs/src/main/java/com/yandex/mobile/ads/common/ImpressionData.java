// Stand-in for Yandex Mobile Ads SDK interface ImpressionData: an impression's raw data (JSON).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
    String getRawData();
}
