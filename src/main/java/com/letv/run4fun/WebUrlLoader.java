package com.letv.run4fun;

import android.webkit.WebView;

final class WebUrlLoader implements ResultCallback {
    final WebBridge handleUrl;

    WebUrlLoader(WebBridge webBridge) {
        handleUrl = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        String str = (String) arg;
        // Each result builds a new GpsFileLoader that draws into the bridge's current WebView.
        GpsFileLoader gpsFileLoader = new GpsFileLoader();
        WebView webView2 = handleUrl.webView;
        gpsFileLoader.webView = webView2;
        gpsFileLoader.loadPoints(str);
    }
}
