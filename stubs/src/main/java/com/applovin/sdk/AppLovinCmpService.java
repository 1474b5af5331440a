// Stand-in for AppLovin's consent-management service (MAX ad service): "shows" the privacy form by printing and
// completes without an error on the main thread.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AppLovinCmpService {
    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
        // Only prints; AppLovin presents the consent form to the user here.
        System.out.println("AppLovinCmpService: privacy options form shown on " + activity.getClass().getName());
        new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(null));
    }
}
