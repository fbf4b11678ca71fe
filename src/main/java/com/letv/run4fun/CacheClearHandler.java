package com.letv.run4fun;

import android.util.Log;

final class CacheClearHandler implements ResultCallback {
    final WebBridge host;

    CacheClearHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        // Clears the track table first, then the WebView cache including disk files.
        host.activity.trackSync.db.resetTable();
        host.webView.clearCache(true);
        Log.e("wokao", "clear db&cache");
    }
}
