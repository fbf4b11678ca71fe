/*
 * Exposes set_volume to JavaScript in a WebView and posts each value to a CallbackHandler, so it
 * is handled on the thread that created this bridge.
 */
package com.letv.run4fun;

import android.os.Handler;
import android.webkit.JavascriptInterface;

public class VolumeBridge
{
  public static final String TAG = "javascriptext";
  public Handler _handler = null;
  public  int _handle_map_key = 0;
  
  VolumeBridge()
  {
    if ( _handler == null)
      _handler = new CallbackHandler(this);
  }
  
  @Override
  protected void finalize()
    throws Throwable
  {
    _handler.removeCallbacksAndMessages(null);
    _handler = null;
    
    super.finalize();
  }
  
  @JavascriptInterface
  public void set_volume(float vol)
  {    
    // The volume is sent boxed as a Float payload with message code 0.
    _handler.sendMessage(_handler.obtainMessage(0, new CallbackMessage(this, vol, new NoopCallback(this))));
  }
  

}
