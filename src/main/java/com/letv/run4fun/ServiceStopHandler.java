package com.letv.run4fun;

final class ServiceStopHandler implements ResultCallback {
    final WebBridge host;

    ServiceStopHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        // The result is ignored; every call stops the activity's stopper.
        host.activity.trackSync.syncTracks();
    }
}
