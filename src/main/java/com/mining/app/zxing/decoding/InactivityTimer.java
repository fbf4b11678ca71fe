/*
 * One Runnable finishes the activity. onActivity, which the constructor also calls, re-arms it on
 * the main looper, and shutdown cancels it.
 */
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

// Finishes the activity after 5 minutes without a scan.
public final class InactivityTimer {

	private static final long DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		// Removing before posting keeps at most one finish pending, so each call restarts the full
		// five minutes.
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}
