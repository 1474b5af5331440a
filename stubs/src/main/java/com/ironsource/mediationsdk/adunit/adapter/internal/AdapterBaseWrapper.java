// Stand-in for ironSource SDK class AdapterBaseWrapper: wraps a network adapter, held through a weak reference.
package com.ironsource.mediationsdk.adunit.adapter.internal;

import java.lang.ref.WeakReference;

public class AdapterBaseWrapper {
    private final WeakReference<BaseAdAdapter> adapterBaseInterface;

    public AdapterBaseWrapper(BaseAdAdapter adapter) { this.adapterBaseInterface = new WeakReference<>(adapter); }

    public WeakReference<BaseAdAdapter> getAdapterBaseInterface() { return adapterBaseInterface; }
}
