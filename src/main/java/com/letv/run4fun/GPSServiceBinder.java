/*
 * Carries the GPSService instance to clients that bind within the same process.
 */
package com.letv.run4fun;

import android.os.Binder;

final class GPSServiceBinder extends Binder {
	final GPSService service;

	GPSServiceBinder(GPSService service) {
		this.service = service;
	}
}
