/*
 * Unboxes an Integer result and passes it to the activity's switchPage; a null result throws on
 * unboxing.
 */
package com.letv.run4fun;

final class PageSwitchHandler implements ResultCallback {
    final WebBridge host;

    PageSwitchHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        Integer num = (Integer) arg;
        host.activity.switchPage(num.intValue());
    }
}
