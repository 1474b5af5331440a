/*
 * Holds one AdDataExtractor and one MediatedAd together; both references are final, set once in
 * the constructor and readable directly or through the getters.
 */
package p.haeg.adnetwork;

public class AdPair {
    public final AdDataExtractor first;
    public final MediatedAd second;

    public AdPair(AdDataExtractor first, MediatedAd second) {
        this.first = first;
        this.second = second;
    }

    public AdDataExtractor getFirst() {
        return first;
    }

    public MediatedAd getSecond() {
        return second;
    }
}
