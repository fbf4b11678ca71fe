package com.letv.run4fun;

/**
 * Receives a payload on the thread whose Looper the handler uses.
 */
public abstract interface ResultCallback
{
  public abstract void onResult(Object result);
}
