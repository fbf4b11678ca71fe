/*
 * Bundles an activity, a payload object and a result listener so they travel together as one
 * value.
 */
package com.letv.run4fun;

public final class CallbackHolder
{
    final HomeActivity activity;
    ResultListener listener;
    Object payload;
    
    CallbackHolder(HomeActivity activity, Object payload, ResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.payload = payload;
    }
}
