// Stand-in for Google Mobile Ads SDK class AdapterResponseInfo: one mediation adapter's answer to a request.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdapterResponseInfo {
    private final String adapterClassName;
    private final AdError adError;
    private final Bundle credentials;

    public AdapterResponseInfo(String adapterClassName, AdError adError) {
        this(adapterClassName, adError, new Bundle());
    }

    public AdapterResponseInfo(String adapterClassName, AdError adError, Bundle credentials) {
        this.adapterClassName = adapterClassName;
        this.adError = adError;
        this.credentials = credentials;
    }

    public String getAdapterClassName() { return adapterClassName; }

    public AdError getAdError() { return adError; }

    /** The adapter's settings from the mediation configuration. */
    public Bundle getCredentials() { return credentials; }
}
