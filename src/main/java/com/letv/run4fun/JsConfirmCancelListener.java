/*
 * Resolves a JavaScript confirm() as false when the dialog's cancel-labelled button is clicked, by
 * calling cancel on the stored JsResult.
 */
package com.letv.run4fun;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements DialogInterface.OnClickListener {
  private final JsResult jsResult;
  final WokaoChromeClient chromeClient;
    
  JsConfirmCancelListener(WokaoChromeClient cc, JsResult jr) { 
    chromeClient = cc;
    jsResult = jr; 
  }

  public final void onClick(DialogInterface dialog, int which) {
    jsResult.cancel();
  }
}
