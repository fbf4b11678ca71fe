package com.letv.run4fun;

final class FilePickHandler implements ResultCallback {
    final WebBridge host;

    FilePickHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        String str = (String) arg;
        // The String result goes unchanged to the activity's pickFile.
        host.activity.pickFile(str);
    }
}
