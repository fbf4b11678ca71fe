package com.letv.run4fun;

final class TitleHandler implements ResultCallback {
    final WebBridge host;

    TitleHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        String str = (String) arg;
        // The String result is passed unchanged as the activity's page title.
        host.activity.pickImageForJs(str);
    }
}
