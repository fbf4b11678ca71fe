/*
 * Scans the track files on disk on a background thread and adds any that have no row in the track
 * database yet. Each file is compared by absolute path against the rows returned by the manager's
 * database, and unmatched files go to addTrackFile. Progress and completion messages go to the
 * manager's activity only when at least one file was queued.
 */
package com.letv.run4fun;

import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class LocalTrackScanThread extends Thread {

    final TrackSyncManager manager;

    public LocalTrackScanThread(TrackSyncManager manager) {
        super();
        this.manager = manager;
    }

    public final void run() {
        Looper.prepare();
        File[] trackFiles = TrackRecorder.listTrackFiles();
        ArrayList<TrackEntry> localTracks = this.manager.db.listTracks();
        if (trackFiles != null) {
            int syncCount = 0;

            for (File trackFile : trackFiles) {

                // Files ending in ".bs" get ".track" appended, for example "a.bs" becomes
                // "a.bs.track", and the new path is used from here on so it matches stored
                // filenames.
                if (trackFile.getName().endsWith(".bs")) {
                    File realTrack = new File(trackFile.getAbsolutePath() + ".track");
                    trackFile.renameTo(realTrack);
                    trackFile = realTrack;
                }

                boolean exists = false;
                Iterator<TrackEntry> i = localTracks.iterator();

                while (true) {
                    if (!i.hasNext()) {
                        break;
                    }

                    TrackEntry entry = i.next();
                    if (entry.filename.equals(trackFile.getAbsolutePath())) {
                        // A matched row is dropped so later files search a shorter list; the break
                        // right after stops the iterator from being advanced over the changed
                        // list.
                        localTracks.remove(entry);
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    // addTrackFile returns 1 when a background save was started and 0 when the
                    // path already had a row, so syncCount counts queued files.
                    int dbRes = this.manager.db.addTrackFile(trackFile.getAbsolutePath(), false);
                    if (dbRes != 0) {
                        this.manager.activity.showMessage("请稍后，正在升级数据" + trackFile.getName() + " " + syncCount);
                    }

                    syncCount += dbRes;
                }
            }

            if (syncCount != 0) {
                this.manager.activity.showMessage("恭喜，数据升级完毕 " + syncCount);
            }
        }
    }
}
