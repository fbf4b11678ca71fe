package com.letv.run4fun;

final class GpsControlHandler implements ResultCallback {
    final WebBridge host;

    GpsControlHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        Integer num = (Integer) arg;
        // Without a bound service, the command is dropped. The service's WebView is re-pointed
        // before every command.
        if (host.activity.gpsService != null) {
            host.activity.gpsService.webView = host.webView;
            host.activity.gpsService.onCommand(num.intValue());
        }
    }
}
