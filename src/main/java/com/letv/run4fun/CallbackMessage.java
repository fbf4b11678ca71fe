/*
 * Pairs a result payload with the callback that receives it, carried as a Message obj to
 * CallbackHandler.
 */
package com.letv.run4fun;

public final class CallbackMessage
{
  ResultCallback callback;
  final VolumeBridge bridge;
  Object payload;
  
  CallbackMessage(VolumeBridge bridge, Object payload, ResultCallback result)
  {
    this.bridge = bridge;
    this.callback = result;
    this.payload = payload;
  }
}
