/*
 * Reloads the WebView on any callback result, ignoring the argument and choosing between the
 * settings asset page and the application's first page URL.
 */
package com.letv.run4fun;

import android.util.Log;

final class DefaultPageLoader implements ResultCallback {
    final WebBridge host;

    DefaultPageLoader(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        HomeActivity activity = host.activity;
        String sourceUrl = ((runapp) activity.getApplication()).pageUrls.get(0);
        Log.e("wokao .............", host.webView.getUrl());
        // Only the exact feedback URL maps to the settings page.
        String targetUrl = host.webView.getUrl().equals("https://feedback.example/fb.html") ? "file:///android_asset/setting.html" : sourceUrl;
        host.webView.loadUrl(targetUrl);
    }
}
