package com.letv.run4fun;

// A TrackList row or a server list item; compared by identity.
final class TrackEntry {
	final String startTime;
	final int type;
	final String filename;
	final int sid;
	final double weight;
	final String info;

	TrackEntry(TrackDatabase db, String startTime, int type, String filename, int sid, double weight,
			String info) {
		this.startTime = startTime;
		this.type = type;
		this.filename = filename;
		this.sid = sid;
		this.weight = weight;
		this.info = info;
	}
}
