// Stand-in for AppLovin MAX's MaxAdViewAdapterListener (a network adapter's banner callbacks; only its type is used).
package com.applovin.mediation.adapter.listeners;

/**
 * Empty here; MAX's interface declares the banner adapter's load, display and click callbacks.
 */
public interface MaxAdViewAdapterListener {
}
