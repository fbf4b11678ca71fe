/*
 * Tracks the bound GPSService on the activity: connecting sets activity.gpsService and
 * disconnecting sets it back to null, so callers check for null before use.
 */
package com.letv.run4fun;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class GpsServiceConnection implements ServiceConnection {
	final HomeActivity activity;

	GpsServiceConnection(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.gpsService = ((GPSServiceBinder) binder).service;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.gpsService = null;
	}
}
