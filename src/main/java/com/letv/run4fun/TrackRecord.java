package com.letv.run4fun;

import android.content.res.AssetManager;

/**
 * These are native methods from the library loaded in WokaoWebView. Their names and parameter
 * lists must match the native side exactly.
 */
public class TrackRecord {
	native long _00(String arg, int first, int second);
	native void _01(long recorder, long arg);

	native void _02(long recorder, long msTimeCpu,
			long msTimeSystem, long msTimeHost,   //ntp_ms
			long longitude, long latitude,
			long altitude, long speed, long bearing,
			long accuracy, long speedError, long bearingError,
			long altError, 
			long pressure,
			long wgsAlt, long wgsBrg, long spd, 
			long wgsLng, long wgsLat, 
			long pos, long utm);

	native byte[] _03(long recorder);

	native void _05(long recorder);
	
	native long _10(String filename);
	native int _11(long recorder, long x[]);
	native int _12(long p, long magic[]);
	native void _14(long recorder, String arr);
	native void _16(long recorder);

	native void _07(WokaoWebView wokao, AssetManager asset, String fund);
}
