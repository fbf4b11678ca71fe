package com.letv.run4fun;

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
        gpsFileLoader.host = handleUrl.webView;
        gpsFileLoader.loadPoints(str);
    }
}
