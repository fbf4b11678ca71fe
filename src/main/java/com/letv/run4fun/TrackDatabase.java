/*
 * Keeps one SQLite table of recorded tracks, keyed in practice by file path, and pushes track data
 * to a remote service. Inserts go through insertTrack, which decides from the existing row and the
 * arguments whether to save locally, upload, both or neither, and hands the work to a
 * TrackSaveThread that calls back into saveTrack. Every method opens its own database handle and
 * closes it before returning, and all public methods are synchronized on this helper. Info text is
 * stored as "<minutes>a<text>" so the sync code can compare which side is newer.
 */
package com.letv.run4fun;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackDatabase extends SQLiteOpenHelper {
	public HomeActivity activity;

	public TrackDatabase(HomeActivity activity) {
		// Schema version 20; any version change runs onUpgrade, which drops the table and every
		// stored row with it.
		super(activity, "Track.db", null, 20);
		this.activity = activity;
	}

	public final void onCreate(SQLiteDatabase db) {
		// Columns: sid holds the server track id (0 by default), the per-distance columns default
		// to -1, s and e hold start and end times, t the track type, w the weight, tt total time
		// and td total distance; filename is the value every lookup filters on.
		StringBuilder sb = new StringBuilder("create table TrackList ")
				.append(" ( ").append(" _id").append(" integer primary key autoincrement ")
				.append(" , ").append("sid").append(" int default 0,_100km")
				.append(" int default -1,_1km")
				.append(" int default -1,_2km")
				.append(" int default -1,_3km")
				.append(" int default -1,_5km")
				.append(" int default -1,_10km")
				.append(" int default -1,_15km")
				.append(" int default -1,_20km")
				.append(" int default -1,_21km")
				.append(" int default -1,_30km")
				.append(" int default -1,_42km")
				.append(" int default -1,_50km")
				.append(" int default -1,info")
				.append(" text default '',gpse ").append(" int default 0")
				.append(",filename").append(" VARCHAR( 1024 )")
				.append(",s")
				.append(" datetime default -1,e")
				.append(" datetime default -1")
				.append(",t int default 0,w double default 0,tt int default 0,td int default 0)");
		db.execSQL(sb.toString());
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists TrackList");
		onCreate(db);
	}

	/**
	 * Drops and recreates the table, discarding every row.
	 */
	public final synchronized void resetTable() {
		SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL("drop table if exists TrackList");
		onCreate(db);
		db.close();
	}

	/**
	 * With tid -1 and no active sync, insertTrack computes mask 1, so a new path is only stored
	 * locally and an existing one is skipped.
	 */
	public final int addTrackFile(String path, boolean activeSync) {
		return insertTrack(path, 0, activeSync, -1, 0.0, "");
	}

	// "to" is a bit mask: 1 = insert into the local table, 2 = upload to the server
	synchronized void saveTrack(String filename, int type, int to,
			int tid, double w, String info) {
		GpsFileLoader gpsFileLoader = new GpsFileLoader();
		// A file the loader can't read is deleted from disk and no row is written.
		if (gpsFileLoader.loadPoints(filename)) {
			SQLiteDatabase db = this.getWritableDatabase();
			String[] ts = new String[] { filename };
			Cursor cursor = db.query("TrackList", new String[] { "_id",
					"filename", "sid" }, "filename=?", ts, null, null, null,
					null);
			// Row count for this path, used below so a path already in the table is never inserted
			// twice.
			int num = cursor.getCount();
			cursor.close();

			ContentValues cv = new ContentValues();
			cv.clear();

			// Only non-zero values from the loader's first result row are stored; zero columns
			// keep their table defaults.
			for (int i = 0; i < gpsFileLoader.columnNames.length; ++i) {
				if (gpsFileLoader.columnValues[0][i] != 0.0) {
					cv.put(gpsFileLoader.columnNames[i],
							Double.valueOf(gpsFileLoader.columnValues[0][i]));
				}
			}
			runapp Application = (runapp) this.activity.getApplication();

			if (!info.equals("")) {
				cv.put("info", info);
			}

			cv.put("td", Double.valueOf(gpsFileLoader.totalDistance));
			cv.put("tt", Long.valueOf(gpsFileLoader.movingTime + gpsFileLoader.idleTime));

			// A weight of 0 means none was given, so the "weight" setting is parsed as a double
			// instead; a non-numeric setting would throw here.
			if (w == 0.0) {
				w = Double.valueOf(Application.getSetting("weight")).doubleValue();
			}
			cv.put("w", Double.valueOf(w));
			// Adds 500 to the type when the file carries step data, for example type 0 with steps
			// is stored as 500.
			cv.put("t", Integer.valueOf(type + (gpsFileLoader.hasSteps ? 500
							: 0)));
			cv.put("gpse", Integer.valueOf(gpsFileLoader.gpsErrors));

			Date start = new Date();
			// s and e are written as "yyyy-MM-dd HH:mm:ss" strings; s is the start time the sync
			// thread uses to match local and remote tracks.
			start.setTime(gpsFileLoader.lastPoint.time);
			cv.put("e",
					(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(start));
			start = new Date();
			start.setTime(gpsFileLoader.startTime);
			cv.put("s",
					(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(start));

			cv.put("sid", Integer.valueOf(tid));
			cv.put("filename", filename);
			
			if ((to & 1) != 0 && num <= 0) {
				db.insertOrThrow("TrackList", null, cv);
			}
			String irunToken = Application.getSetting("irun_token");

			// Uploads only when bit 2 is set, a token is stored and the track has no server id yet
			// (tid < 0).
			if ((to & 2) == 0 || irunToken.equals("") || tid >= 0) {
				db.close();
			} else {
				Map<String, String> params = new HashMap<String, String>();
				// Every column value, including filename, is sent as a string form field next to
				// the track file itself.
				Iterator<Entry<String, Object>> it = cv.valueSet().iterator();
				while (it.hasNext()) {
					Entry<String, Object> i = it.next();
					params.put(i.getKey(), i.getValue().toString());
				}
				params.put("u", Application.getSetting("irun_uid"));
				params.put("ut", irunToken);

				Map<String, String> files = new HashMap<String, String>();
				files.put("track", filename);

				String response = HttpUtils.postMultipart(
						"https://tracks.example/db/track/a2.php", params,
						files);
				System.out.println(response);

				Log.e("wokao db update------------", response);

				try {
					JSONObject result = new JSONObject(response);
					// A non-negative "ret" means the server accepted the track, and its returned
					// id is written back into sid for this path.
					if (result.getInt("ret") >= 0) {
						int remoteTid = result.getInt("tid");
						cv.clear();
						cv.put("sid", Integer.valueOf(remoteTid));
						db.update("TrackList", cv, "filename=?", ts);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				db.close();
			}
		} else {
			(new File(filename)).delete();
        }
	}

	/**
	 * field must be one of _id, filename, s or info, the only columns selected; returns "" when
	 * the path has no row.
	 */
	private synchronized String getTrackField(String filename, String field) {
		SQLiteDatabase db = this.getReadableDatabase();
		String[] ts = new String[] { filename };
		Cursor cursor = db.query("TrackList", new String[] { "_id", "filename",
				"s", "info" }, "filename=?", ts, null, null, null, null);
		String info = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			info = cursor.getString(cursor.getColumnIndex(field));
		}
		cursor.close();
		db.close();
		return info;
	}

	// stored info has the form "<minutes>a<text>"; returns the text part
	public final synchronized String getTrackInfo(String filename) {
		// With no 'a', indexOf gives -1 and substring(0) returns the whole string; "12ahello"
		// gives "hello".
		String info = this.getTrackField(filename, "info");
		int ts = info.indexOf('a');
		return info.substring(ts + 1);
	}

	/**
	 * Parses the track's start time out of its file name, which must look like
	 * "2020-01-02.03.04.05.bs.track" after the last '/', and returns whole minutes elapsed since
	 * then; a name that doesn't parse gives 0.
	 */
	private static long minutesSinceTrack(String filename) {
		String date = filename.trim();
		date = date.substring(date.lastIndexOf('/') + 1);
		SimpleDateFormat ft = new SimpleDateFormat(
				"yyyy-MM-dd.HH.mm.ss'.bs.track'");

		long minutes = 0L;
		try {
			Date trackStart = ft.parse(date);
			minutes = ((new Date()).getTime() - trackStart.getTime()) / 1000L / 60L;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minutes;
	}

	public final synchronized void setInfoWithDuration(String filename,
			String info) {
		long minutes = minutesSinceTrack(filename);
		// Prefixes the info with that minute count, for example 90 and "note" give "90anote".
		String modifiedInfo = minutes + "a" + info;
		updateInfo(filename, modifiedInfo, true);
	}

	public final synchronized void updateInfo(String filename, String info,
			boolean needRemotePush) {
		SQLiteDatabase db = this.getReadableDatabase();
		String[] ts = new String[] { filename };
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("info", info);
		db.update("TrackList", cv, "filename=?", ts);
		db.close();
		runapp Application = (runapp) this.activity.getApplication();
		// The remote copy is identified by the row's s value, so a path with no row sends "".
		if (!Application.getSetting("irun_token").equals("") && needRemotePush) {
			String trackName = this.getTrackField(filename, "s");

			(new TrackUpdateThread(this, trackName, info, Application)).start();
		}
	}

	public final synchronized void setTrackType(String filename, int type) {
		SQLiteDatabase db = this.getReadableDatabase();
		String[] ts = new String[] { filename };
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("t", Integer.valueOf(type));
		db.update("TrackList", cv, "filename=?", ts);
		db.close();
	}

	public final synchronized int insertTrack(String filename, int type, boolean activeSync,
			int tid, double w, String info) {
		// Mask starts at 3 (store and upload) only for an active sync of a track with no server
		// id, else at 1 (store only).
		int to = activeSync && tid < 0 ? 3 : 1;
		SQLiteDatabase db = this.getReadableDatabase();
		String[] ts = new String[] { filename };
		Cursor cursor = db.query("TrackList", new String[] { "_id",
				"filename", "sid" }, "filename=?", ts, null, null, null, null);
		if (cursor.getCount() > 0) {
			// An existing row clears the store bit: 3 becomes 2 (upload only) and 1 becomes 0
			// (nothing to do).
			--to;

			// A known server id is written onto the existing row, along with the info when it is
			// not empty.
			if (tid >= 0) {
				ContentValues cv = new ContentValues();
				cv.clear();
				if (!info.equals("")) {
					cv.put("info", info);
				}

				cv.put("sid", Integer.valueOf(tid));
				db.update("TrackList", cv, "filename=?", ts);
			}
		}
		cursor.close();
		db.close();

		if (to == 0) {
			return 0;
		} else {
			(new TrackSaveThread(this, filename, type, to, tid, w, info))
					.start();
			// 1 tells callers a background save was started; 0 means nothing was queued.
			return 1;
		}
	}

	public final synchronized ArrayList<TrackEntry> listTracks() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Newest first by start time; rows marked deleted are included, so callers see their
		// negative type.
		Cursor cursor = db
				.rawQuery(
						"SELECT s,t,filename,sid,w,info FROM `TrackList` ORDER BY `s` DESC",
						null);
		ArrayList<TrackEntry> trackEntries = new ArrayList<TrackEntry>();
		int size = cursor.getCount();
		if (size > 0) {
			while (cursor.moveToNext()) {
				TrackEntry entry = new TrackEntry(this,
						cursor.getString(0), cursor.getInt(1),
						cursor.getString(2), cursor.getInt(3),
						cursor.getFloat(4), cursor.getString(5));
				trackEntries.add(entry);
			}
		}
		cursor.close();
		db.close();
		return trackEntries;
	}

	public final synchronized void markDeleted(String filename) {
		SQLiteDatabase db = this.getReadableDatabase();
		String[] ts = new String[] { filename };

		ContentValues cv = new ContentValues();
		cv.clear();
		// The row is kept with type -1000 rather than removed, so the next sync can see the local
		// deletion and delete the remote copy.
		cv.put("t", Integer.valueOf(-1000));
		db.update("TrackList", cv, "filename=?", ts);
		db.close();
	}

	public final synchronized String toJson() {
		StringBuffer result = new StringBuffer();
		result.append("[");
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT *  FROM `TrackList`  WHERE  `t` >=0  ORDER BY `s` DESC",
						null);
		int columnCount = cursor.getColumnCount();
		boolean first = true;
		while (cursor.moveToNext()) {
			result.append(first ? "{" : ",{");
			first = false;
			for (int i = 0; i < columnCount; i++) {
				if (i != 0) {
					result.append(",");
				}
				// Every column is written as a quoted JSON string, numbers included, keyed by its
				// column name.
				result.append("\"").append(cursor.getColumnName(i))
						.append("\":").append(JSONObject.quote(cursor.getString(i)));
			}
			result.append("}");
		}
		cursor.close();
		db.close();
		result.append("]");
		return result.toString();
	}
}
