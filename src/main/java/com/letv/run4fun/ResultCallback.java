/*
 * Receives a single result object, called by CallbackHandler on its handler's thread.
 */
package com.letv.run4fun;

public interface ResultCallback
{
  void onResult(Object result);
}
