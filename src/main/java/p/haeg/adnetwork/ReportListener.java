/*
 * Callbacks for a report flow: close, message, URL to open and an event task.
 */
package p.haeg.adnetwork;

import android.net.Uri;

public interface ReportListener {
    public void onClose();

    public void onMessage(String message);

    public void onOpenUrl(Uri url);

    public void onEvent(SafeCallable execute);
}
