/*
 * Replays a recorded track file on its own thread, handing each point to the home activity about
 * every 50 ms, stamped with the current time.
 */
package com.letv.run4fun;

import android.os.Looper;

final class TrackReplayThread extends Thread
{
    final VoicePlayer owner;

    TrackReplayThread(VoicePlayer voicePlayer)
    {
        this.owner = voicePlayer;
    }

    public final void run()
    {
        Looper.prepare();
        TrackRecorder recorder = new TrackRecorder();
        // An empty path falls back to a fixed track file and is stored back on the owner.
        if (this.owner.trackPath.equals("")) {
            this.owner.trackPath = "/storage/emulated/0/lepao/2015-12-12.15.19.00.bs.track";
        }
        recorder.open(this.owner.trackPath);
        while (true) {
            GpsPoint point = new GpsPoint();
            recorder.readSample(point);
            recorder.readSample(point);
            // Three samples are read per step and the loop ends when the third read returns a
            // negative value.
            if (recorder.readSample(point) < 0L) break;
            try {
                sleep(50L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            point.time = System.currentTimeMillis();
            this.owner.activity.sendTrackPoint(point);
        }
    }
}
