// Stand-in for Prebid Mobile SDK class AdSize: a banner size.
package org.prebid.mobile;

/**
 * Compared by identity, unlike Prebid's.
 */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
