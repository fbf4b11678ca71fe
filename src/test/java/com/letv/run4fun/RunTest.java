/*
 * Drives a run through GPSService from the page's bridge: begin starts the app, registers one
 * Robolectric sensor of the chosen type and calls gpsctl(1); sense and fix then feed sensor events
 * and simulated GPS fixes, and url reads what the service last loaded into the page. The tests
 * cover steps from a hardware counter or from accelerometer peaks, distance and the track file,
 * intermission callbacks, replay, and the data the page queries afterwards. gpsctl(2) pauses and
 * gpsctl(5) ends the run, after which its record is listed by queryHistory; each gpsctl is
 * followed by AppHost.settle before anything is checked.
 */
package com.letv.run4fun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** A run through gpsctl, and the run's data to the page. */
@RunWith(RobolectricTestRunner.class)
public class RunTest {
	static final long T0 = 1400000000000L;
	/**
	 * The page callback loaded after an accepted fix; tests reset the page to about:blank to see
	 * whether a later fix loads it again.
	 */
	static final String CB = "javascript:gps_cb(1)";
	HomeActivity a;
	WebBridge b;
	GPSService g;

	/**
	 * m shadows the service's own SensorManager, so events sent through it reach whatever listener
	 * the run registered.
	 */
	ShadowSensorManager m;
	Sensor c;

	/** Starts the app with one sensor and starts a run. */
	void begin(int sensor) {
		a = AppHost.start();
		b = a.mainWebView.jsBridge;
		g = a.gpsService;
		m = shadowOf((SensorManager) g.getSystemService(Context.SENSOR_SERVICE));
		// The sensor must exist before gpsctl(1) so the run finds it; the toast each test checks
		// differs with the sensor type.
		m.addSensor(c = ShadowSensor.newInstance(sensor));
		b.gpsctl(1);
		AppHost.settle();
	}

	void sense(long ms, float... v) {
		// Sensor timestamps are in nanoseconds, hence ms × 1000000.
		m.sendSensorEventToListeners(SensorEventBuilder.newBuilder(c, v).setTimestamp(ms * 1000000).build());
	}

	/** A GPS fix at 116.3 east, s seconds after T0. */
	void fix(double lat, int s) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(116.3);
		l.setTime(T0 + s * 1000L);
		// The elapsed-realtime clock advances with the fix time, running s + 9 seconds.
		l.setElapsedRealtimeNanos((s + 9) * 1000000000L);
		shadowOf((LocationManager) g.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling runs the location listener before fix returns, so url() already shows its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String url() {
		return AppHost.url(a.mainWebView);
	}

	@Test
	public void run() throws Exception {
		begin(Sensor.TYPE_STEP_COUNTER);
		assertEquals("内置硬件计步器", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 12; i++) {
			sense(i, 900 + 7 * i);
			fix(40 + i * 0.0009, i * 20); // 100 m in 20 s
			assertEquals(CB, url());
			if (i == 5)
				fix(41, 101); // a jump
		}
		assertEquals(1, b.gps_state());
		// The counter rose from 900 to 900 + 7 × 11 = 977 over the twelve events, so 977 − 900 =
		// 77 steps.
		assertEquals("77", b.js_cb_rs("steps", "2"));
		// Ten legs of 0.0009° latitude on a sphere of radius 6371000 m, about 100.07 m each; the
		// jump leg and the leg back from it are the two of twelve not counted.
		double d = 10 * 6371000 * Math.toRadians(0.0009); // the step after the jump is measured from it
		assertEquals(d, g.tracker.distance, 1e-6);
		String path = g.writer.filePath;
		assertTrue(path.endsWith(".bs.track"));
		b.gpsctl(2);
		AppHost.settle();
		// With the comment of runData's 112 = 32 + 4 × 20, this is a 32-byte header plus 12
		// flushed samples of 20 bytes: 272 bytes.
		assertEquals(32 + 12 * 20, new File(path).length()); // 13 samples: three batches of 4 flushed
		fix(40.02, 250); // paused: drawn, not recorded
		double[] xy = new double[2];
		CoordConverter.convert(40.02, 116.3, xy);
		// tick takes the converted point with longitude first, xy[1], then latitude, xy[0].
		assertEquals("javascript:gpsState.tick(" + xy[1] + "," + xy[0] + ")", url());
		b.gpsctl(5);
		AppHost.settle();
		JSONObject r = new JSONArray(b.js_cb_rs("queryHistory")).getJSONObject(0);
		assertEquals(path, r.getString("filename"));
		assertEquals(d, r.getDouble("td"), 0.01);
		assertEquals(200000, r.getInt("tt"));
		assertEquals(220, r.getInt("_1km"));
		assertEquals(-1, r.getInt("_2km"));
		assertEquals(2, r.getInt("gpse"));
		assertEquals(500, r.getInt("t")); // steps recorded
		// a device without GPS: the fixes come from the best provider it has
		ServiceController<GPSService> s = Robolectric.buildService(GPSService.class);
		LocationManager lm = (LocationManager) s.get().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is removed before create(), so onCreate must pick another; the check
		// confirms updates were requested from bestProvider.
		shadowOf(lm).removeProvider(LocationManager.GPS_PROVIDER);
		s.create();
		assertFalse(shadowOf(lm).getLocationRequests(s.get().bestProvider).isEmpty());
	}

	@Test
	public void softwareSteps() {
		begin(Sensor.TYPE_ACCELEROMETER);
		assertEquals("app软件记步算法", ShadowToast.getTextOfLatestToast());
		// ms, acceleration: a peak, a peak too soon, a held peak, and one more
		int[] t = { 1000, 1100, 1200, 1300, 1400, 1600, 1700, 1800 };
		int[] v = { 15, 9, 15, 9, 15, 15, 9, 15 };
		for (int i = 0; i < t.length; i++)
			sense(t[i], 0, 0, v[i]);
		// Five readings of 15 arrive in the sequence, and the run counts 3 of them as steps.
		assertEquals("3", b.js_cb_rs("steps", "2"));
	}

	@Test
	public void intermission() {
		begin(Sensor.TYPE_ACCELEROMETER);
		fix(40, 0);
		assertEquals("0.0", b.js_cb_rs("intermission", "30"));
		// From here the test loads about:blank before fixes whose callback it wants to rule out,
		// since url() only reports the last load.
		b.gpsctl(3);
		AppHost.settle();
		a.mainWebView.loadUrl("about:blank");
		fix(40.0001, 3);
		fix(40.0002, 6); // 22 m: past halfway, callbacks stopped
		assertEquals("about:blank", url());
		b.gpsctl(4);
		AppHost.settle();
		g.locationValid = false; // screen off: only good points or the marks call back
		fix(40.0012, 7); // 111 m in 1 s: rejected
		assertEquals(CB, url()); // halfway
		a.mainWebView.loadUrl("about:blank");
		fix(40.0022, 8);
		assertEquals("about:blank", url());
		fix(40.0023, 9); // a good point, 33 m in all
		assertEquals(CB, url());
		a.mainWebView.loadUrl("about:blank");
		fix(40.0033, 10);
		assertEquals(CB, url()); // target
	}

	@Test
	public void replay() {
		begin(Sensor.TYPE_ACCELEROMETER);
		b.js_cb_rs("gps_test", AppHost.track(12, T0)); // behind the tamper check: no replay
		AppHost.settle();
		assertEquals(0, g.tracker.points.size());
		// A single point sent through the activity is accepted and becomes the tracker's lastPoint
		// as the same instance.
		GpsPoint p = new GpsPoint(0f, 0, 116.3, 40, T0);
		a.sendTrackPoint(p);
		AppHost.settle();
		assertEquals(CB, url());
		assertSame(p, g.tracker.lastPoint);
	}

	@Test
	public void runData() throws Exception {
		begin(Sensor.TYPE_ORIENTATION);
		// With the cache emptied, bs reports an empty payload: d "", len 0, cid −1.
		TrackCache.getInstance().entries.clear();
		assertTrue(b.js_cb_rs("bs", "0").startsWith("{\"d\":\"\",\"len\":0,\"cid\":-1"));
		for (int i = 0; i < 5; i++)
			fix(40 + i * 0.0001, i * 3);
		// Fixes sit at 0, 3, 6, 9 and 12 s; asking for T0 + 3000 to T0 + 9000 returns the ones at
		// 3, 6 and 9 s, so both ends are inclusive.
		JSONObject o = new JSONObject(b.js_cb_rs("get_gps", "1", "" + (T0 + 3000), "" + (T0 + 9000)));
		assertEquals(3, o.getJSONArray("pts").length());
		assertEquals(T0 + 3000, o.getJSONArray("pts").getJSONArray(0).getLong(2));
		o = new JSONObject(b.js_cb_rs("bs", "0"));
		assertEquals(112, o.getInt("len")); // the header and the first batch of 4
		Date d = new Date(T0);
		// cid comes from T0 in local time: at 13:47 it is (6 × 60 + 47) / 5 = 81.
		assertEquals((d.getHours() / 2 * 60 + d.getMinutes()) / 5, o.getInt("cid"));
		double[] xy = new double[2];
		CoordConverter.convert(40.0004, 116.3, xy);
		// lon and lat are those of the latest fix, 40.0004, even though only the first four fixes
		// are flushed.
		assertEquals(xy[1], o.getDouble("lon"), 1e-9);
		assertEquals(xy[0], o.getDouble("lat"), 1e-9);
		// Feeding d back under "bs" from offset 0 decodes to the four points of that batch.
		TrackCache.getInstance().appendBase64("bs", o.getString("d"), 0);
		assertEquals(4, new JSONObject(TrackCache.getInstance().getPayload("bs")).getJSONArray("pts").length());
		// From offset 100, only the last 12 of the 112 bytes remain.
		assertEquals(12, new JSONObject(b.js_cb_rs("bs", "100")).getInt("len"));

		b.js_cb_rs("loadHistory", AppHost.track(12, T0));
		AppHost.settle();
		// Loading a history track calls the page back with gps_cb(0) rather than 1.
		assertEquals("javascript:gps_cb(0)", url());
		assertEquals(12, new JSONObject(b.js_cb_rs("get_gps", "0")).getJSONArray("pts").length());

		b.js_cb_rs("compass", "1");
		sense(0, 90, 0, 0);
		// An orientation event with azimuth 90 is passed to the page as compass(90.0).
		assertEquals("javascript:gpsState.compass(90.0)", url());
		b.js_cb_rs("compass", "0");
		// compass "0" must unregister the CompassController singleton from the service's sensor
		// manager.
		assertFalse(m.hasListener(CompassController.getInstance(g)));

		b.js_cb_rs("setgps");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}
}
