/*
 * Resolves a JavaScript confirm() as false when the dialog is cancelled without a button click, so
 * the page does not stay blocked.
 */
package com.letv.run4fun;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmDismissListener implements DialogInterface.OnCancelListener {
  private final JsResult jsResult;
  final WokaoChromeClient chromeClient;

  JsConfirmDismissListener(WokaoChromeClient cc, JsResult jr) { 
    chromeClient = cc;
    jsResult = jr;
  }

  public final void onCancel(DialogInterface p1) {
    jsResult.cancel();
  }
}
