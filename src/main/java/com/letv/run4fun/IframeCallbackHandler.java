package com.letv.run4fun;

final class IframeCallbackHandler implements ResultCallback {
    final WebBridge host;

    IframeCallbackHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        String str = (String) arg;
        // The result is wrapped in double quotes as iframecb's single argument.
        host.webView.loadUrl("javascript:iframecb(\"" + str + "\")");
    }
}
