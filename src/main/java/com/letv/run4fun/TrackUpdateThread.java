/*
 * Sends one track's start time and info text to the remote service on its own thread, so callers
 * such as updateInfo don't block on the network.
 */
package com.letv.run4fun;

import android.os.Looper;
import android.util.Log;

final class TrackUpdateThread extends Thread {
    final TrackDatabase trackdatabase;
    private final String startTime;
    private final String info;
    private final runapp Application;

    TrackUpdateThread(TrackDatabase track, String startTime, String info, runapp Application) {
        super();
        this.trackdatabase = track;
        this.startTime = startTime;
        this.info = info;
        this.Application = Application;
    }

    public final void run() {
        Looper.prepare();
        
        Log.e("wokao update", this.startTime+"/"+this.info);

        HttpUtils.reportTrack(this.Application, this.startTime, this.info);
    }
}
