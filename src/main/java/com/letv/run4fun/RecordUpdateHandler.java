/*
 * Forwards a String result to the page's record_bt.update, or calls it with no argument when the
 * result is null.
 */
package com.letv.run4fun;

final class RecordUpdateHandler implements ResultCallback {
    final WebBridge host;

    RecordUpdateHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        String str = (String) arg;
        // A null result selects the no-argument form, so the page function gets no value at all.
        if (str != null) {
            host.webView.loadUrl("javascript:record_bt.update('" + str + "')");
        } else {
            host.webView.loadUrl("javascript:record_bt.update()");
        }
    }
}
