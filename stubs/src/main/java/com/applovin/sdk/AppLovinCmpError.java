// Stand-in for AppLovin's AppLovinCmpError (MAX ad service): an error of the consent form.
package com.applovin.sdk;

public class AppLovinCmpError {
    private final String message;

    public AppLovinCmpError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
