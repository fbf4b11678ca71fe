package com.letv.run4fun;

final class ImagePickHandler implements ResultCallback {
    final WebBridge host;

    ImagePickHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        String str = (String) arg;
        // The String result names the page's function that gets the picked image.
        host.activity.pickImageForJs(str);
    }
}
