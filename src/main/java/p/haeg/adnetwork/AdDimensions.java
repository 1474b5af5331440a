/*
 * Holds an ad's width and height. The format constructor takes defaults from the event tracker and
 * swaps them in landscape. The constructors that also take a format start from those defaults and
 * replace them only with supplied positive values.
 */
package p.haeg.adnetwork;

import android.content.res.Configuration;

import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

public class AdDimensions {

    public int width;
    public int height;

    public AdDimensions(AdFormat format) {
        // Without an app context, both sizes stay 0.
        if (MibeFen.getContext() == null) {
            width = 0;
            height = 0;
            return;
        }

        int orientation = MibeFen.getContext().getResources().getConfiguration().orientation;
        // Portrait (1) and undefined (0) are below ORIENTATION_LANDSCAPE (2) and keep the
        // tracker's values. Landscape swaps them, so 320 by 50 becomes width 50 and height 320.
        if (orientation < Configuration.ORIENTATION_LANDSCAPE) {
            width = AdSdkManager2.getDefaultInstance().getEventTracker().getWidth(format);
            height = AdSdkManager2.getDefaultInstance().getEventTracker().getHeight(format);
        } else {
            width = AdSdkManager2.getDefaultInstance().getEventTracker().getHeight(format);
            height = AdSdkManager2.getDefaultInstance().getEventTracker().getWidth(format);
        }
    }

    public AdDimensions(Integer width, Integer height) {
        // A null argument gives 0; no format defaults apply here.
        this.width = width != null ? width : 0;
        this.height = height != null ? height : 0;
    }

    public AdDimensions(AdFormat format, Integer width, Integer height) {
        this(format);
        // Only positive values replace the defaults, so width 0 keeps the format's width.
        if (width != null && width > 0) this.width = width;
        if (height != null && height > 0) this.height = height;
    }

    public AdDimensions(AdFormat format, Object width, Object height) {
        this(format);
        // Both arguments must be Integer. If either is another type, both sizes keep the format
        // defaults.
        if (width instanceof Integer && height instanceof Integer) {
            try {
                if ((Integer) width > 0) {
                    this.width = (Integer) width;
                }
                if ((Integer) height > 0) {
                    this.height = (Integer) height;
                }
            } catch (ClassCastException e) {
                MibeFenLog.ignore(e);
            }
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
