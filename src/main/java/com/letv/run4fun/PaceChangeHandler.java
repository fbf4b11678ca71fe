/*
 * Ignores the result and calls the page's paceChange with fixed arguments 0 and 1.
 */
package com.letv.run4fun;

final class PaceChangeHandler implements ResultCallback {
    final WebBridge host;

    PaceChangeHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        host.webView.loadUrl("javascript:paceChange(0,1)");
    }
}
