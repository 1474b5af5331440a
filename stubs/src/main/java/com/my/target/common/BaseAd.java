// Stand-in for myTarget's SDK class BaseAd: the common base of its full-screen and native ads, read for the ad source.
package com.my.target.common;

public abstract class BaseAd {
    private String adSource;

    public String getAdSource() {
        return adSource;
    }
}
