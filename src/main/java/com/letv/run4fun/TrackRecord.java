/*
 * Declares native entry points only, with no Java logic; in the shown code their library is loaded
 * by WokaoWebView's static initializer. _00 and _10 return a long that the other methods take as
 * their recorder argument.
 */
package com.letv.run4fun;

import android.content.res.AssetManager;

public class TrackRecord {
	native long _00(String path, int startOffset, int intervalSeconds);
	native void _01(long recorder, long startMs);

	// four samples of five values: altitude*10, latitude*1e6, longitude*1e6, ms since start, steps
	native void _02(long recorder,
			long alt0, long lat0, long lon0, long time0, long steps0,
			long alt1, long lat1, long lon1, long time1, long steps1,
			long alt2, long lat2, long lon2, long time2, long steps2,
			long alt3, long lat3, long lon3, long time3, long steps3);

	native byte[] _03(long recorder);

	native void _05(long recorder);
	
	native long _10(String filename);
	native int _11(long recorder, long x[]);
	native int _12(long recorder, long sample[]);
	native void _14(long recorder, String base64);
	native void _16(long recorder);

	native void _07(WokaoWebView view, AssetManager assets, String url);
}
