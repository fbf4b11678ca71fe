package com.letv.run4fun;

final class ProgressHandler implements ResultCallback {
    final WebBridge host;

    ProgressHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        Integer num = (Integer) arg;
        // With no bar, the progress is dropped. The bar's WebView is re-pointed before every
        // update.
        if (host.activity.gpsService != null) {
            GPSService progressBarView = host.activity.gpsService;
            WokaoWebView webView2 = host.webView;
            progressBarView.webView = webView2;
            host.activity.gpsService.onCommand(num.intValue());
        }
    }
}
