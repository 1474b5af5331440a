// Stand-in for DT Exchange (Inneractive) SDK class IAmraidWebViewController: renders a spot's MRAID markup.
package com.fyber.inneractive.sdk.ui;

public class IAmraidWebViewController {
    private final String html;

    public IAmraidWebViewController(String html) { this.html = html; }

    public String getHtml() { return html; }
}
