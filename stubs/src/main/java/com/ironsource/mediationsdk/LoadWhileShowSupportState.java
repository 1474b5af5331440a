// Stand-in for ironSource SDK enum LoadWhileShowSupportState: whether an adapter loads while it shows.
package com.ironsource.mediationsdk;

public enum LoadWhileShowSupportState {
    NONE,
    LOAD_WHILE_SHOW_BY_NETWORK
}
