package com.letv.run4fun;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native track library, the friend tracks and the track rules of TrackerBase. */
@RunWith(RobolectricTestRunner.class)
public class TrackFileTest {
	static final long T0 = 1400000000000L;

	@Test
	public void roundTrip() {
		AppHost.start();
		TrackRecorder r = new TrackRecorder(); // reads both tracks, each from its own start
		for (int n = 6; n <= 8; n += 2) { // a partial last batch, and a full one
			r.open(AppHost.track(n, T0 + n * 60000L));
			GpsPoint p = new GpsPoint();
			for (int i = 0; i < n; i++) {
				assertEquals(i * 5, r.readSample(p));
				assertEquals(40 + i * 0.0001, p.latitude, 1e-9);
				assertEquals(116.3, p.longitude, 1e-9);
				assertEquals(50, p.altitude, 1e-9);
				assertEquals(T0 + n * 60000L + i * 3000, p.time);
			}
			assertEquals(-1, r.readSample(p)); // the end marker
			assertEquals(-1, r.readSample(p));
		}
		// nothing to read: a recorder never opened, a missing file
		r = new TrackRecorder();
		assertTrue(r.readSample(new GpsPoint()) < 0);
		r.open("/nonexistent/x.bs.track");
		assertTrue(r.readSample(new GpsPoint()) < 0);
		assertNull(r.getData());
		assertFalse(new GpsFileLoader().loadPoints("/nonexistent/x.bs.track"));
	}

	@Test
	public void friends() throws Exception {
		WebBridge b = AppHost.start().mainWebView.jsBridge;
		TrackCache.getInstance().entries.clear();
		assertEquals("{}", b.js_cb_rs("ol_list")); // no friends yet
		String path = AppHost.track(12, T0);
		byte[] bytes = Files.readAllBytes(Paths.get(path));
		GpsFileLoader l = new GpsFileLoader();
		assertTrue(l.loadPoints(path));
		b.js_cb_rs("ol_set", "fr", "f.png", "Fred", "0");
		// chunks that split the samples: the header and half a sample, then 2.85 samples, then the rest
		int[] cut = { 0, 42, 99, bytes.length };
		for (int i = 0; i < 3; i++) {
			String d = Base64.getEncoder().encodeToString(Arrays.copyOfRange(bytes, cut[i], cut[i + 1]));
			assertEquals("" + cut[i + 1], b.js_cb_rs("ol_append", "fr", d, "" + cut[i]));
			if (i == 0)
				assertTrue(b.js_cb_rs("ol_get", "fr").endsWith("\"pts\":[]}"));
		}
		// resent from a wrong offset: nothing appended, the offset to resume from returned
		assertEquals("" + bytes.length, b.js_cb_rs("ol_append", "fr", "AAAA", "42"));
		assertEquals(l.buildGpsData(l.point, 0, 0), b.js_cb_rs("ol_get", "fr"));
		b.js_cb_rs("clip_ol", "G-x");
		JSONObject o = new JSONObject(b.js_cb_rs("ol_list"));
		assertEquals("{\"k\":\"fr\",\"f\":\"f.png\",\"n\":\"Fred\",\"o\":" + bytes.length + "}", o.getJSONObject("fr").toString());
		assertTrue(o.has("G-x"));
		b.js_cb_rs("ol_reset", "fr");
		assertEquals(0, new JSONObject(b.js_cb_rs("ol_list")).getJSONObject("fr").getInt("o"));
		assertEquals(0, new JSONObject(b.js_cb_rs("ol_get", "fr")).getJSONArray("pts").length());
	}

	@Test
	public void rules() {
		AppHost.start();
		// lat, seconds: 500 m steps at 5 m/s, 63 s standing, a jump and back (both rejected), 500 m more
		double[] lat = { 40, 40.0045, 40.009, 40.009, 41, 40.009, 40.0135 };
		int[] s = { 0, 100, 200, 263, 266, 300, 400 };
		StepTracker t = new StepTracker();
		TrackRecorder w = new TrackRecorder();
		for (int i = 0; i < lat.length; i++) {
			GpsPoint p = new GpsPoint(0f, 0, 116.3, lat[i], T0 + s[i] * 1000L);
			w.recordSample(p, 0);
			assertEquals(i != 4 && i != 5, t.acceptSample(p, 0));
		}
		String path = w.close();
		assertEquals(3 * 6371000 * Math.toRadians(0.0045), t.distance, 1e-6);
		assertEquals(300000, t.movingTime);
		assertEquals(63000, t.idleTime);
		assertEquals(2, t.gpsErrors);
		assertEquals(200, t.columnValues[0][1], 0); // _1km
		assertEquals(0, t.columnValues[0][2], 0); // _2km
		// the same track read back from its file
		GpsFileLoader l = new GpsFileLoader();
		l.loadPoints(path);
		assertEquals(t.buildGpsData(null, 0, 0), l.buildGpsData(null, 0, 0));
	}
}
