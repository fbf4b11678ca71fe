/*
 * Runs one TrackDatabase.saveTrack call on its own thread with the values captured at
 * construction. Any exception is printed and swallowed, so the thread's starter gets no result.
 */
package com.letv.run4fun;

final class TrackSaveThread extends Thread {
	final TrackDatabase db;
	final String filename;
	final int type, to, tid;
	final double w;
	final String info;

	TrackSaveThread(TrackDatabase db, String filename, int type, int to, int tid, double w, String info) {
		this.db = db;
		this.filename = filename;
		this.type = type;
		this.to = to;
		this.tid = tid;
		this.w = w;
		this.info = info;
	}

	public final void run() {
		try {
			db.saveTrack(filename, type, to, tid, w, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
