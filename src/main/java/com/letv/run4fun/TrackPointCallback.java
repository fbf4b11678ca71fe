/*
 * Feeds a GpsPoint result to the bound GPSService's onPoint; without a bound service the point is
 * dropped.
 */
package com.letv.run4fun;

final class TrackPointCallback implements ResultListener {
	final HomeActivity activity;

	TrackPointCallback(HomeActivity activity) {
		this.activity = activity;
	}

	public final void onResult(Object obj) {
		if (activity.gpsService != null) activity.gpsService.onPoint((GpsPoint) obj);
	}
}
