package com.letv.run4fun;

final class CacheEntry extends TrackerBase
{
	final TrackCache owner;
	GpsPoint pointBuffer=null;
	TrackRecorder encoder=null;
	String field="";
	String name="";
	String key="";
	int offset=0;
	
	CacheEntry(TrackCache trackCache){
		super();
		this.owner=trackCache;
	}

	/**
	 * Creates the recorder and point buffer on first use. Each call then hands data to setTag.
	 */
	public final void append(String data) {
		if(encoder==null){
			encoder=new TrackRecorder();
			pointBuffer=new GpsPoint();
			encoder.open("");
		}
		encoder.setTag(data);
	}
}
