/*
 * Adds the file named by a broadcast's filepath extra to the activity's track database when it is
 * an existing regular file.
 */
package com.letv.run4fun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class TrackFileReceiver extends BroadcastReceiver{
    final HomeActivity activity;
    String action;
    
    public TrackFileReceiver(HomeActivity nActivity,String actName ) {
        super();
        activity = nActivity;
        action = actName;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The test uses the action given to the constructor, not intent.getAction(). The branch
        // therefore runs for every delivered intent whenever the receiver was built with
        // ACTION_TRACK_FILE.
        if(action.equals(runapp.ACTION_TRACK_FILE)){
            String uploadPath = intent.getStringExtra("filepath");
            Log.e("wokao insert ",uploadPath);
            TrackSyncManager sync = activity.trackSync;
            File file = new File(uploadPath);
            if( file.isFile() && file.exists()){
                sync.db.addTrackFile(uploadPath, true);
            }
        }
    }
}
