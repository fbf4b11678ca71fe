/*
 * Runs HomeActivity.loadGpx for one path on its own thread, off the caller's thread.
 */
package com.letv.run4fun;

final class GpxLoadThread extends Thread {
	final HomeActivity activity;
	final String path;

	GpxLoadThread(HomeActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	public final void run() {
		HomeActivity.loadGpx(activity, path);
	}
}
