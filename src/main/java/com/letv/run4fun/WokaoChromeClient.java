/*
 * Handles page JavaScript and console events for a WokaoWebView. Console messages go to the debug
 * log, and confirm() is shown as a native AlertDialog whose buttons, cancel and key events are
 * handled by the JsConfirm listener classes. Alerts, prompts and progress keep the default
 * WebChromeClient behavior.
 */
package com.letv.run4fun;

import android.app.AlertDialog;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class WokaoChromeClient extends WebChromeClient {  
  final WokaoWebView webView;

  public WokaoChromeClient(WokaoWebView wv) {
    super();
    webView = wv;
  }

  @Override
  public boolean onConsoleMessage(ConsoleMessage cm) {
    Log.d("web application", cm.message() + " -- From line "
                         + cm.lineNumber() + " of "
                         + cm.sourceId() );
    // Returning true marks the message as handled by this client.
    return true;
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    return super.onJsAlert(view, url, message, result);
  }

  // the message may carry "title|message|ok|cancel"
  @Override
  public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
    String title = "run for fun";
    String okBtnText = "确定";
    String cancelBtnText = "取消";
    // split takes a regex, so the pipe is escaped. Only exactly four parts are used; "a|b|c|"
    // gives three because trailing empties are dropped, so the whole text is shown with the
    // default labels.
    String ts[] = message.split("\\|");
	if(ts.length == 4){
	  title = ts[0];
	  message = ts[1];
	  okBtnText = ts[2];
	  cancelBtnText = ts[3];
	}

    android.app.AlertDialog.Builder builder=new AlertDialog.Builder(view.getContext());
    builder.setTitle(title)
    			.setMessage(message)
    			.setPositiveButton(okBtnText, new JsConfirmOkListener(this, result))
    			.setNeutralButton(cancelBtnText, new JsConfirmCancelListener(this, result))
    			.setOnCancelListener(new JsConfirmDismissListener(this, result));
          
    builder.setOnKeyListener(new JsConfirmKeyListener(this));    
    AlertDialog dialog=builder.create();
    dialog.show();
	// True tells WebView that this client will resolve the result; the page waits until one of the
	// listeners calls confirm or cancel.
	return true;
  }

  @Override
  public boolean onJsPrompt(WebView view, String url, String message, String defaultValu, JsPromptResult result) {
    return super.onJsPrompt(view, url, message, defaultValu, result);
  }
  

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
  }
}
