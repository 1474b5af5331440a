// Stand-in for DT Exchange (FairBid) SDK interface ImpressionData: what an impression was.
package com.fyber.fairbid.ads;

public interface ImpressionData {
    String getCreativeId();
}
