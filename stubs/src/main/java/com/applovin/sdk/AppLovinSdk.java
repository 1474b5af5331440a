// Stand-in for AppLovin's AppLovinSdk (MAX ad service), which can't be had here: one instance per process that keeps
// its settings, starts up on a call to initialize and answers on the main thread, and gives the configuration and
// consent service that the SDK's callers read.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    public static final String VERSION = "13.0.0";

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinCmpService cmpService = new AppLovinCmpService();
    private volatile AppLovinSdkConfiguration configuration;
    private String sdkKey;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration initConfig, SdkInitializationListener listener) {
        sdkKey = initConfig.getSdkKey();
        // Always succeeds without any network call, unlike AppLovin, whose start-up contacts its
        // servers.
        new Handler(Looper.getMainLooper()).post(() -> {
            configuration = new AppLovinSdkConfiguration();
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void showMediationDebugger() {
        // Only prints; AppLovin opens its mediation debugger screen.
        System.out.println("AppLovinSdk: mediation debugger shown");
    }
}
