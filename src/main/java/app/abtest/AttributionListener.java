/*
 * Callback reporting whether attribution initialisation succeeded, or failed with a message.
 */
package app.abtest;

public interface AttributionListener {
    void onAttributionInitFailed(String message);

    void onAttributionInitSuccess();
}
