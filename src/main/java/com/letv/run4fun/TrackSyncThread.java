/*
 * Runs on a background thread either a full two-way sync between the local track table and the
 * remote track list, or a single remote deletion when built with a track name. A full sync fetches
 * the remote list, removes entries equal to local ones, then walks the local-only entries matching
 * them to remote ones by start time. From that it deletes remote copies of locally deleted tracks,
 * deletes local tracks deleted remotely, uploads unmatched local tracks, reconciles differing info
 * by the minute count before its "a", and finally downloads remote tracks with no local match.
 * Progress goes to the activity as messages with a running count.
 */
package com.letv.run4fun;

import android.os.Looper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TrackSyncThread extends Thread {

    final TrackSyncManager manager;
    /**
     * When set, run only deletes this remote track and skips the full sync.
     */
    String trackName = null;

    public TrackSyncThread(TrackSyncManager manager) {
        super();
        this.manager = manager;
    }
    
    public TrackSyncThread(TrackSyncManager manager, String deleteTrackName ) {
        super();
        this.manager = manager;
        this.trackName = deleteTrackName;
    }

    /**
     * Returns the first entry whose start time equals the given string, or null when none does.
     */
    private static TrackEntry findByName(ArrayList<TrackEntry> list, String track) {
        TrackEntry result = null;
        Iterator<TrackEntry> its = list.iterator();

        do {
            if (!its.hasNext()) {
                break;
            }

            TrackEntry t = its.next();
            if (t.startTime.equals(track)) {
                result = t;
                break;
            }
        } while (true);

        return result;
    }

    /**
     * Returns null when the server answers other than 200 or any step throws, so run can report
     * failure; the whole body is URL-decoded before JSON parsing.
     */
    private ArrayList<TrackEntry> fetchRemoteList() {
        ArrayList<TrackEntry> list = new ArrayList<TrackEntry>();
        TrackDatabase db = new TrackDatabase(this.manager.activity);
        runapp Application = ((runapp) this.manager.activity.getApplication());
        String url = "https://tracks.example/db/track/track_list_sync2.php?u=" +
                Application.getSetting("irun_uid") + "&ut=" +
                Application.getSetting("irun_token");
        
        // Only the part of the URL before "&ut=" is logged, leaving the token out of the log.
        Log.e("wokao ",url.substring(0, url.indexOf("&ut=")));
        HttpGet httpRequest = new HttpGet(url);
        
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 15000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        try {
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonRoot = new JSONObject(URLDecoder.decode(result, "UTF-8"));
                JSONArray items = jsonRoot.getJSONArray("items");

                for (int ti = 0; ti < items.length()-1; ++ti) {
                    JSONObject item = items.getJSONObject(ti);
                    // Remote entries get the placeholder filename "f" and carry the server id as
                    // sid.
                    TrackEntry trackEntry = new TrackEntry(db, item.getString("s"),
                            item.getInt("t"), "f", item.getInt("id"), item.getDouble("w"),
                            URLDecoder.decode(item.getString("info"), "UTF-8"));
                    list.add(trackEntry);
                }
            } else {
                list = null;
            }
        } catch (Exception e) {
            Log.d("wokao", "list_remote_all error");
            e.printStackTrace();
            // without the remote list nothing can be compared: the caller stops
            list = null;
        }
        return list;
    }

    /**
     * Stores the remote track in a new local file named from its start time, then registers it
     * with its server id and no active sync, so insertTrack only stores it locally. Any failure is
     * printed and the track is skipped.
     */
    private void downloadTrack(TrackEntry track) {
        runapp Application = ((runapp) this.manager.activity.getApplication());
        
        String uri = "https://tracks.example/db/track/track_dl.php?id=" + track.sid + "&u=" +
                Application.getSetting("irun_uid") + "&ut=" +
                Application.getSetting("irun_token");

        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = fm.parse(track.startTime);
            String name = TrackRecorder.newTrackPath(date);
            
            Log.e("wokao add_l", track.startTime + "//////" + name);

            URL url = new URL(uri);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            InputStream inStream = conn.getInputStream();
            FileOutputStream outStream = new FileOutputStream(name);
            byte[] buffer = new byte[1204];

            int length;
            while ((length = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }

            outStream.close();
            inStream.close();
            this.manager.db.insertTrack(name, track.type, false, track.sid, track.weight, track.info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteRemoteTrack( String time ){
    	runapp Application = ((runapp) this.manager.activity.getApplication());
        String url = "https://tracks.example/db/track/m.php?u="+
        		Application.getSetting("irun_uid")+"&ut="+
        		Application.getSetting("irun_token");
        try {
			// The start time is URL-encoded because it contains a space and colons.
			url += "&s="+URLEncoder.encode(time, "UTF-8");
			
	        HttpGet httpRequest = new HttpGet(url);
	        HttpParams httpParameters = new BasicHttpParams();
	        int timeoutConnection = 15000;
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

	        HttpClient httpClient = new DefaultHttpClient(httpParameters);
	        HttpResponse httpResponse = httpClient.execute(httpRequest);
	        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	            String result = EntityUtils.toString(httpResponse.getEntity());
	            Log.e("wokao", "成功删除："+result);
	        }
		} catch (Exception e) {
            Log.d("wokao", "rm_r error");
			e.printStackTrace();
		}
    }
    
    // returns the number before the first "a", 0 if unparsable, or the index itself when there is none
    private static int parseLeadingInt(String s) {
        int index = s.indexOf("a");
        int result = index;
        if (index > 0) {

            try {
                result = Integer.valueOf(s.substring(0, index));
            } catch (Exception e) {
                result = 0;
            }
        }

        return result;
    }

    public final void run() {
        Looper.prepare();
        
        if( this.trackName == null ){

        	this.manager.activity.showMessage("更新列表");
        	// The fetched list is changed below as entries are matched, so each remote track is
        	// handled at most once.
        	ArrayList<TrackEntry> remoteTrackList = fetchRemoteList();
        	if (remoteTrackList == null) {
        		this.manager.activity.showMessage("同步失败");
        		return;
        	}
        	ArrayList<TrackEntry> localTracks = this.manager.db.listTracks();
        	ArrayList<TrackEntry> onlyLocalTracks = new ArrayList<TrackEntry>();

        	int c;
        	for (c = 0; c < localTracks.size(); ++c) {
        		// contains and remove rely on TrackEntry's equality; entries matched here need no
        		// further action.
        		if (remoteTrackList.contains(localTracks.get(c))) {
        			remoteTrackList.remove(localTracks.get(c));
        		} else {
        			onlyLocalTracks.add(localTracks.get(c));
        		}
        	}

        	c = 0;
        	Iterator<TrackEntry> tc = onlyLocalTracks.iterator();

        	// The inner loop handles each local-only track and leaves only when both sides exist,
        	// are not deleted and differ in info; after that conflict is resolved the outer loop
        	// resumes the same iterator.
        	while (true) {
        		TrackEntry track;
        		TrackEntry update;
        		int lvalue;
        		TrackEntry remote;
        		while (true) {
        			if (!tc.hasNext()) {
        				Iterator<TrackEntry> it;
        				for (it = remoteTrackList.iterator(); it.hasNext(); ) {
        					remote = it.next();
        					update = findByName(onlyLocalTracks, remote.startTime);
        					// Remote tracks not deleted remotely and with no local-only track of
        					// the same start time are downloaded.
        					if (remote.type >= 0 && update == null) {
        						this.manager.activity.showMessage("下载数据:" + remote.startTime
        								+ "|" + c);
        						++c;
        						downloadTrack(remote);
        					}
        				}

        				this.manager.activity.showMessage("同步完成");
        				return;
        			}

        			track = tc.next();
        			remote = findByName(remoteTrackList, track.startTime);

        			// Deleted locally (negative type) but still on the server: the remote copy is
        			// deleted.
        			if (track.type < 0 && remote != null) {
        				Log.e("wokao xxxxxxxx", track.startTime);
        				deleteRemoteTrack(remote.startTime);
        				remoteTrackList.remove(remote);
        				this.manager.activity.showMessage("同步到远程:" + track.startTime + "|" + c);
        				++c;
        			}

        			// Deleted on the server but live locally: the local file and row are deleted,
        			// with no remote name so no second remote delete starts.
        			if (track.type >= 0 && remote != null && remote.type < 0) {
        				this.manager.deleteTrack(track.filename, null);
        				remoteTrackList.remove(remote);
        				this.manager.activity.showMessage("同步到本地:" + track.startTime + "|" + c);
        				++c;
        			}

        			// Active sync with tid -1 gives mask 3, and since the row exists it drops to
        			// 2, so this only uploads.
        			if (track.type >= 0 && remote == null) {
        				this.manager.db.insertTrack(track.filename,
        						track.type, true, -1, 0.0, track.info);
        				this.manager.activity.showMessage("上传数据:" + track.startTime+"|"+c);
        				++c;
        			}

        			if (remote != null && remote.type >= 0 && track.type >= 0
        					&& !remote.info.equals(track.info)) {
        				break;
        			}
        		}

        		// The larger leading minute count wins: local "30ax" against remote "12ay" pushes
        		// the local info; equal or smaller copies the remote info locally without pushing
        		// it back.
        		int rvalue = parseLeadingInt(remote.info);
        		lvalue = parseLeadingInt(track.info);
        		Log.e("wokao r", remote.startTime + "/" + rvalue + "="
        				+ remote.info);
        		Log.e("wokao l", track.startTime + "/" + lvalue + "="
        				+ track.info);

        		runapp Application = (runapp) this.manager.activity
        				.getApplication();

        		if (lvalue > rvalue) {
        			HttpUtils.reportTrack(Application, remote.startTime,
        					track.info);
        		} else {
        			this.manager.db.updateInfo(track.filename,
        					remote.info, false);
        		}
        	}
        }else{
        	deleteRemoteTrack(trackName);
        }

    }
}
