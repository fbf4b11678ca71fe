/*
 * Turns a finished pinch into one page zoom step. onScale returns false, so the factor keeps
 * measuring from the start of the gesture. A final factor above 1.5 or below 0.5 calls wkzoom with
 * 0.1 or -0.1.
 */
package com.letv.run4fun;

import android.view.ScaleGestureDetector;

final class ZoomGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
  final WokaoWebView webView;

  ZoomGestureListener(WokaoWebView wv) { webView = wv; }

  public boolean onScale(ScaleGestureDetector detector) {
    return false;
  }

  public boolean onScaleBegin(ScaleGestureDetector detector) {
    return true;
  }

  public void onScaleEnd(ScaleGestureDetector detector) {
    if (detector.getScaleFactor() > 1.5) {
      webView.loadUrl("javascript:wkzoom(0.1)");
    } else if (detector.getScaleFactor() < 0.5) {
      webView.loadUrl("javascript:wkzoom(-0.1)");
    }
    
  }
}
