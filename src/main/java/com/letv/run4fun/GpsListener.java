/*
 * Forwards each location update from the location manager to GPSService.onLocationChanged; the
 * status, provider-enabled and provider-disabled callbacks are ignored.
 */
package com.letv.run4fun;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsListener implements LocationListener {
	final GPSService service;

	GpsListener(GPSService service) {
		this.service = service;
	}

	@Override
	public final void onLocationChanged(Location location) {
		service.onLocationChanged(location);
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}
}
