/*
 * Runs posted callback messages on this handler's thread: each message's obj must be a
 * CallbackMessage, whose payload is passed to its callback's onResult.
 */
package com.letv.run4fun;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint({"HandlerLeak"})
public final class CallbackHandler
  extends Handler
{
  final VolumeBridge bridge;
  
  public CallbackHandler(VolumeBridge bridge)
  {
    this.bridge = bridge;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    CallbackMessage res = (CallbackMessage)message.obj;
    res.callback.onResult(res.payload);    
    super.handleMessage(message);
  }
}
