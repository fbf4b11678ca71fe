package com.letv.run4fun;

import org.json.JSONObject;

final class IframeCallbackHandler implements ResultCallback {
    final WebBridge host;

    IframeCallbackHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        String str = (String) arg;
        // The result is quoted as a string literal, iframecb's single argument.
        host.webView.loadUrl("javascript:iframecb(" + JSONObject.quote(str) + ")");
    }
}
