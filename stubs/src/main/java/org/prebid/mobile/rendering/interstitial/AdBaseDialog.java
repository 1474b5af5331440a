// Stand-in for Prebid Mobile SDK class AdBaseDialog: the dialog that shows a full-screen ad; its close button
// dismisses it.
package org.prebid.mobile.rendering.interstitial;

import android.app.Dialog;
import android.content.Context;

public class AdBaseDialog extends Dialog {
    public AdBaseDialog(Context context) { super(context); }

    private void handleCloseClick() { dismiss(); }
}
