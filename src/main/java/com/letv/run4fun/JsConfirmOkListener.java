/*
 * Resolves a JavaScript confirm() as true when the positive button is clicked, by calling confirm
 * on the stored JsResult, which unblocks the page.
 */
package com.letv.run4fun;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmOkListener implements DialogInterface.OnClickListener {
  private final JsResult jsResult;
  final WokaoChromeClient chromeClient;
    
  JsConfirmOkListener(WokaoChromeClient cc, JsResult jr) { 
    chromeClient = cc;
    jsResult = jr; 
  }

  public final void onClick(DialogInterface dialog, int which) {
    jsResult.confirm();
  } 
}
