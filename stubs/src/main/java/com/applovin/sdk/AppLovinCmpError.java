// Stand-in for AppLovin's AppLovinCmpError (MAX ad service): an error of the consent form (the stand-in reports none).
package com.applovin.sdk;

public class AppLovinCmpError {
}
