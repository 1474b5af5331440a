/*
 * Receives the page's messages on the bridge's message port and forwards each data string to the
 * bridge listener's isReady through a task posted to TaskExecutor. Null messages, empty JSON and
 * the ge_response handshake reply are dropped.
 */
package p.haeg.adnetwork;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import java.lang.ref.WeakReference;

class WebViewBridgeMessageCallback extends WebMessagePort.WebMessageCallback {

    private final WebViewBridge bridge;

    public WebViewBridgeMessageCallback(WebViewBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onMessage(WebMessagePort port, WebMessage message) {
        try {
            if (message == null || WebUtils.isEmptyJson(message.getData())
                    || message.getData().equalsIgnoreCase("ge_response")) {
                return;
            }

            String data = message.getData();

            // The listeners are read again inside the task because the bridge may have stopped
            // before it runs.
            TaskExecutor.getInstance().post(new RunnableTask(() -> {
                if (bridge.getBridgeListener() != null && bridge.getAdListener() != null) {
                    bridge.getBridgeListener().isReady(new WeakReference<>(bridge.getWebView()), bridge.getAdListener().isBlockingEnabled(), data);
                }
            }));

        } catch (Exception ignored) {
        }
    }
}
