/*
 * Callback that takes one untyped result object.
 */
package com.letv.run4fun;

public interface ResultListener
{
    void onResult(Object obj);
}
