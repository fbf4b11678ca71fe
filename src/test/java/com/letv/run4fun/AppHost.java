package com.letv.run4fun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.security.Permission;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The host's side: starts the app as Android would (GPSService bound, HomeActivity), and plays the device. */
final class AppHost {
	static StubServer server;

	static HomeActivity start() {
		// one sandbox serves every test: drop the app's singletons of the previous one
		for (Class<?> c : new Class<?>[] { VoicePlayer.class, StepTracker.class, CompassController.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
		// the activities of earlier tests still listen for finished tracks
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

	/** The page's last loaded URL (every loadUrl goes through the native _07). */
	static String url(WokaoWebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	/** Plays the page's &lt;title&gt;: Robolectric renders no HTML, and its WebView reports this as the title. */
	static void title(WokaoWebView view, String title) {
		ReflectionHelpers.setField(shadowOf(view), "originalUrl", title);
	}

	/** The stub of the app's servers, started once for the test JVM. */
	static synchronized StubServer server() throws Exception {
		if (server == null)
			server = StubServer.start();
		return server;
	}

	/** Runs r and tells whether it ended the process (the exit itself is stopped). */
	static boolean exits(Runnable r) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			r.run();
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			System.setSecurityManager(old);
		}
	}

	/** Records n fixes about 11 m and 3 s apart, with steps, through the app's TrackRecorder; returns the file. */
	static String track(int n, long start) {
		TrackRecorder recorder = new TrackRecorder();
		for (int i = 0; i < n; i++)
			recorder.recordSample(new GpsPoint(0f, 50, 116.3, 40 + i * 0.0001, start + i * 3000L), i * 5);
		return recorder.close();
	}
}
