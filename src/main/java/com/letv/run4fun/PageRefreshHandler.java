/*
 * Ignores the result and runs page_ctl.refresh() in the WebView's page through a javascript: URL.
 */
package com.letv.run4fun;

final class PageRefreshHandler implements ResultCallback {
    final WebBridge host;

    PageRefreshHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        host.webView.loadUrl("javascript:page_ctl.refresh()");
    }
}
