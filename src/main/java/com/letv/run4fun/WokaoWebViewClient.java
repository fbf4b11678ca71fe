/*
 * Controls loading in a WokaoWebView: it serves the launcher icon for one asset URL, keeps
 * navigation inside the view and cancels any load that hits an SSL error.
 */
package com.letv.run4fun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class WokaoWebViewClient extends WebViewClient {
  final WokaoWebView webView;
  byte[] iconBytes = null;
  WebResourceResponse fallbackResponse = null;
  
  public WokaoWebViewClient(WokaoWebView wv) {
    super();
    webView = wv;
  }

  // serves the launcher icon from the app resources
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    WebResourceResponse result;
    
    if (url.equals("file:///android_asset/ic_launcher.png")) {
      // Decoded and compressed once, then reused for later requests; PNG ignores the quality
      // value.
      if (null == iconBytes) {
        Bitmap b = BitmapFactory.decodeResource(webView.getResources(), R.drawable.ic_launcher);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, os);
        iconBytes = os.toByteArray();
      }
      // each request reads its own stream
      result = new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(iconBytes));
    }
    else
      result = super.shouldInterceptRequest(view, url);
    
    return result;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
  }

  @Override
  public void onLoadResource(WebView view, String url) {
    super.onLoadResource(view, url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView v, String url) {
    // Every navigation that reaches here is loaded in this WebView, and returning true stops the
    // system from handling it.
    v.loadUrl(url);
    return true;
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // cancel stops loading the failed resource instead of proceeding past the certificate error.
    handler.cancel();
  }
}
