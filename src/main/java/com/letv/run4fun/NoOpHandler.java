/*
 * Callback that keeps its bridge but ignores every result, doing nothing when called.
 */
package com.letv.run4fun;

final class NoOpHandler implements ResultCallback {
    final WebBridge host;

    NoOpHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        // No-op
    }
}
