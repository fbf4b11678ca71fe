package com.letv.run4fun;

final class TrackSyncHandler implements ResultCallback {
    final WebBridge host;

    TrackSyncHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        // The result is ignored; every call syncs the tracks.
        host.activity.trackSync.syncTracks();
    }
}
