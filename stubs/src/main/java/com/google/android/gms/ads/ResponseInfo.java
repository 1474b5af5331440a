// Stand-in for Google Mobile Ads SDK class ResponseInfo: which mediation adapter served an ad, and the others' answers.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class ResponseInfo {
    private final String mediationAdapterClassName;
    private final List<AdapterResponseInfo> adapterResponses;

    public ResponseInfo(String mediationAdapterClassName, List<AdapterResponseInfo> adapterResponses) {
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.adapterResponses = adapterResponses != null ? adapterResponses : new ArrayList<>();
    }

    public String getMediationAdapterClassName() { return mediationAdapterClassName; }

    public List<AdapterResponseInfo> getAdapterResponses() { return adapterResponses; }
}
