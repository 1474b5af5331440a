// Stand-in for BidMachine SDK enum CreativeFormat: the format of a served creative.
package io.bidmachine;

public enum CreativeFormat {
    Banner,
    Video,
    Native
}
