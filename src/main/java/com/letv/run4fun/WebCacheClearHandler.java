/*
 * Ignores the result and clears the WebView's cache, disk files included, on every call.
 */
package com.letv.run4fun;

final class WebCacheClearHandler implements ResultCallback {
    final WebBridge host;

    WebCacheClearHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object e) {
    	host.webView.clearCache(true);
    }
}
