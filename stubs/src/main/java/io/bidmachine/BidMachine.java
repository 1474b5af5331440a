// Stand-in for BidMachine SDK class BidMachine: the SDK version.
package io.bidmachine;

public final class BidMachine {
    public static final String VERSION = "3.1.1";

    private BidMachine() {}
}
