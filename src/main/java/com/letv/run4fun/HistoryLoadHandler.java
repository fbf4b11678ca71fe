/*
 * Passes a String result to a new GpsFileLoader whose host is the bridge's WebView, then has it
 * load points from that string.
 */
package com.letv.run4fun;

final class HistoryLoadHandler implements ResultCallback {
    final WebBridge host;

    HistoryLoadHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        String str = (String) arg;
        GpsFileLoader gpsFileLoader = new GpsFileLoader();
        gpsFileLoader.host = host.webView;
        gpsFileLoader.loadPoints(str);
    }
}
