package com.letv.run4fun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class HomeActivity$actReceiver extends BroadcastReceiver{
    final HomeActivity activity;
    String action;
    
    public HomeActivity$actReceiver(HomeActivity nActivity,String actName ) {
        super();
        activity = nActivity;
        action = actName;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if(action.equals(runapp.ACTION_TRACK_FILE)){
            String uploadPath = intent.getStringExtra("filepath");
            Log.e("wokao insert ",uploadPath);
            TrackSyncManager sync = activity.trackSync;
            File xxf = new File(uploadPath);
            if( xxf.isFile() && xxf.exists()){
                sync.db.addTrackFile(uploadPath, true);
            }
        }
    }
}
