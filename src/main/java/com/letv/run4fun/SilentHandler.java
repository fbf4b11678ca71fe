/*
 * Callback that holds its bridge and does nothing with any result it receives.
 */
package com.letv.run4fun;

final class SilentHandler implements ResultCallback {
    final WebBridge host;

    SilentHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        // No-op
    }
}
