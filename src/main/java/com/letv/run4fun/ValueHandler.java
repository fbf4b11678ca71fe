package com.letv.run4fun;

final class ValueHandler implements ResultCallback {
    final WebBridge host;

    ValueHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        String str = (String) arg;
        // The String result goes unchanged to the activity's handleValue.
        host.activity.pickFile(str);
    }
}
