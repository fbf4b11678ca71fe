/*
 * Connects the home activity with the track database and starts the background threads that scan
 * local files, synchronize with the remote service and delete tracks. Remote work starts only when
 * an "irun_token" setting is stored.
 */
package com.letv.run4fun;

import java.io.File;

public final class TrackSyncManager {

    HomeActivity activity;
    TrackDatabase db = null;
    boolean autoSync = true;
    
    TrackSyncManager(HomeActivity act) {
        super();
        this.activity = act;
        this.db = new TrackDatabase(this.activity);
    }

    final void scanLocalFiles() {
        (new LocalTrackScanThread(this)).start();
    }

    /**
     * Deletes the local file and marks its row deleted, then, when a token is stored and a remote
     * name is given, starts a thread that deletes the remote copy by that name.
     */
    final void deleteTrack(String trackName, String remoteName) {

    	File f = new File(trackName);
    	
    	if (f.isFile() && f.exists()) {
    		f.delete();
        	db.markDeleted(trackName);
        }
    	
    	if( ((runapp) this.activity.getApplication()).getSetting("irun_token").equals("")==false ){
    		
    		if( remoteName != null ){
    			Thread thread = new TrackSyncThread(this, remoteName);
    			thread.start();
    		}

    	}
    	
    }

    public final void syncTracks() {
        runapp Application = ((runapp) this.activity.getApplication());
        String token = Application.getSetting("irun_token");
        if (token.equals("")) {
            // With no token nothing is synchronized; the activity is shown a prompt instead.
            this.activity.showMessage("请先绑定第三方帐号，否则，换手机无法找到存储记录");
        } else {
            Thread t = new TrackSyncThread(this);
            t.start();
        }

    }
}
