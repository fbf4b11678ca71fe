/*
 * Sets the WebView's default font size from a String result, logging the old and new values first.
 */
package com.letv.run4fun;

import android.util.Log;

final class FontSizeHandler implements ResultCallback {
    final WebBridge host;

    FontSizeHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        String str = (String) arg;
        Log.e("wokao default:", host.webView.getSettings().getDefaultFontSize() + "==>" + str);
        // Integer.valueOf throws on non-numeric text.
        host.webView.getSettings().setDefaultFontSize(Integer.valueOf(str));
    }
}
