/*
 * Callback that ignores its result; the constructor ignores its bridge argument.
 */
package com.letv.run4fun;

final class NoopCallback
  implements ResultCallback
{
  NoopCallback(VolumeBridge bridge) {}
  
  @Override
  public final void onResult(Object result) {}
}
