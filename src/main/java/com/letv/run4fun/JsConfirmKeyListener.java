/*
 * Logs each key event that reaches the confirm dialog and returns true, which consumes it, so the
 * dialog's own key handling never runs, including for back.
 */
package com.letv.run4fun;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

final class JsConfirmKeyListener implements DialogInterface.OnKeyListener {
  final WokaoChromeClient chromeClient;

  JsConfirmKeyListener(WokaoChromeClient cc) { 
    chromeClient = cc;
  }

  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    Log.v("onJsConfirm", "keyCode==" + keyCode + "event="+ event);
    return true;
  }
}
