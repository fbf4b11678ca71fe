package com.letv.run4fun;

final class CacheEntry extends TrackerBase
{
	final TrackCache owner;
	GpsPoint pointBuffer=null;
	TrackRecorder recorder=null;
	String icon="";
	String name="";
	String key="";
	int offset=0;
	
	CacheEntry(TrackCache trackCache){
		super();
		this.owner=trackCache;
	}

	/**
	 * Creates the recorder and point buffer on first use. Each call then hands data to appendData.
	 */
	public final void append(String data) {
		if(recorder==null){
			recorder=new TrackRecorder();
			pointBuffer=new GpsPoint();
			recorder.open("");
		}
		recorder.appendData(data);
	}
}
