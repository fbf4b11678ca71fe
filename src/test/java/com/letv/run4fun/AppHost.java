package com.letv.run4fun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app in its host as Android would: the app object, GPSService bound, HomeActivity. */
final class AppHost {
	static HomeActivity start() {
		for (Class<?> c : new Class<?>[] { VoicePlayer.class, StepTracker.class, CompassController.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
		Application app = RuntimeEnvironment.getApplication();
		GPSService service = Robolectric.setupService(GPSService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSService.class), service.onBind(null));
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Waits for the app's background threads, then runs what they posted to the main thread. */
	static void settle() {
		for (int round = 0; round < 3; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().startsWith("com.letv.run4fun")) {
					try {
						t.join(20000);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
