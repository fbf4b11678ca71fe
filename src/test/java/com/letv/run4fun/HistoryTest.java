/*
 * Exercises run history through the bridge. Track files are written with AppHost.track before the
 * app starts, and then listed (queryHistory), tagged (tk_info, pb_ctl), removed, loaded and
 * cleared. GPX files are imported from a path or from the picker and exported, and read compares a
 * track file's samples as text.
 */
package com.letv.run4fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** History and GPX. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * T is an arbitrary epoch time in ms for the recorded tracks.
	 */
	static final long T = 1600000000000L, G = 1577934245000L; // G: 2020-01-02T03:04:05Z
	/**
	 * Three points cover steps as an attribute and as an element, a point with neither elevation
	 * nor steps, and a time with milliseconds.
	 */
	static final String GPX = "<gpx><trk><trkseg><trkpt lat=\"40.0001\" lon=\"116.3\" steps=\"4\"><ele>12.5</ele><time>2020-01-02T03:04:05Z</time></trkpt>"
			+ "<trkpt lat=\"40.0002\" lon=\"116.3\"><time>2020-01-02T03:04:08.250Z</time></trkpt>"
			+ "<trkpt lat=\"40.0003\" lon=\"116.3\"><ele>13.5</ele><time>2020-01-02T03:04:11Z</time><steps>9</steps></trkpt></trkseg></trk></gpx>";

	@Test
	public void history() throws Exception {
		// Two tracks an hour apart, each of 12 fixes, written before start so the app finds them
		// when it launches.
		String p1 = AppHost.track(12, T), p2 = AppHost.track(12, T + 3600000);
		HomeActivity a = AppHost.start();
		WebBridge b = a.mainWebView.jsBridge;
		String h = b.js_cb_rs("queryHistory");
		assertTrue(h.contains(JSONObject.quote(p1)) && h.contains(JSONObject.quote(p2)));
		// The tk_info key is the track's file name without ".bs.track".
		b.js_cb_rs("tk_info", new File(p1).getName().replace(".bs.track", ""), "~?晨跑~");
		// A local info is stored encoded: digits, the letter a, then Base64-like text.
		assertTrue(b.js_cb_rs("queryHistory").matches(".*\"info\":\"\\d+a[\\w-]+=*\".*"));
		assertEquals("~?晨跑~", b.js_cb_rs("gtk_info", p1));
		// An unknown path gives "".
		assertEquals("", b.js_cb_rs("gtk_info", p1 + "x"));
		a.trackSync.db.updateInfo(p2, "9a\"\\", false); // a synced info is any text
		// Index 0 is p2, the later track, so the list here puts the newer track first.
		assertEquals("9a\"\\", new JSONArray(b.js_cb_rs("queryHistory")).getJSONObject(0).getString("info"));
		b.js_cb_rs("pb_ctl", p1, "3");
		assertTrue(b.js_cb_rs("queryHistory").contains("\"t\":\"3\""));
		b.js_cb_rs("rm_tr", p1, "7");
		// Removing the same track twice must not fail; the file and its entry are gone.
		b.js_cb_rs("rm_tr", p1, "7");
		assertFalse(new File(p1).exists());
		assertFalse(b.js_cb_rs("queryHistory").contains(JSONObject.quote(p1)));
		b.js_cb_rs("loadHistory", p2);
		AppHost.settle();
		assertEquals("javascript:gps_cb(0)", AppHost.url(a.mainWebView));
		// get_gps "0" returns the 12 fixes of the loaded track.
		assertEquals(12, pts(b));
	}

	@Test
	public void clearing() {
		String p = AppHost.track(12, T);
		HomeActivity a = AppHost.start();
		WebBridge b = a.mainWebView.jsBridge;
		// The database is emptied but the file stays, so scanLocalFiles lists it again.
		b.js_cb_rs("clear_local_db");
		assertEquals("[]", b.js_cb_rs("queryHistory"));
		a.trackSync.scanLocalFiles();
		AppHost.settle();
		// clear_map_cache clears the WebView cache but keeps the history.
		b.js_cb_rs("clear_map_cache");
		AppHost.settle();
		assertTrue(shadowOf(a.mainWebView).wasClearCacheCalled());
		assertTrue(b.js_cb_rs("queryHistory").contains(JSONObject.quote(p)));
		// Resets the shadow's flag so that the next assertion proves clear calls clearCache again.
		ReflectionHelpers.setField(shadowOf(a.mainWebView), "clearCacheCalled", false);
		b.js_cb_rs("clear");
		AppHost.settle();
		assertTrue(shadowOf(a.mainWebView).wasClearCacheCalled());
		assertEquals("[]", b.js_cb_rs("queryHistory"));
	}

	@Test
	public void importGpx() throws Exception {
		HomeActivity a = AppHost.start();
		WebBridge b = a.mainWebView.jsBridge;
		String g = runapp.getStoragePath() + "/a.gpx", t = trackAt(G);
		FileWriter w = new FileWriter(g);
		w.write(GPX);
		w.close();
		String u = AppHost.url(a.mainWebView);
		// A path that does not exist loads nothing, so the page URL does not change.
		b.js_cb_rs("importGPX", g + "x");
		AppHost.settle();
		assertEquals(u, AppHost.url(a.mainWebView));
		b.js_cb_rs("importGPX", g);
		AppHost.settle();
		assertEquals("javascript:gps_cb(0)", AppHost.url(a.mainWebView));
		assertEquals(3, pts(b));
		// plain and ms times; the second point keeps the first one's elevation and steps; steps as an element
		String s = "40.0001,116.3,12.5," + G + ",4;40.0002,116.3,12.5," + (G + 3250) + ",4;40.0003,116.3,13.5," + (G + 6000) + ",9;";
		// The second point's time, 03:04:08.250, is G + 3250 ms.
		assertEquals(s, read(t));
		// Deleted so that the import through the picker has to write the file again.
		new File(t).delete();
		b.js_cb_rs("import_track", "cb");
		AppHost.settle();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
		// The picker is started with request code 2; its result toasts the imported path.
		assertEquals(2, r.requestCode);
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(g))));
		AppHost.settle();
		assertEquals(g, ShadowToast.getTextOfLatestToast());
		assertEquals(s, read(t));
	}

	@Test
	public void gpxOut() throws Exception {
		String p = AppHost.track(12, T + 7200000);
		HomeActivity a = AppHost.start();
		WebBridge b = a.mainWebView.jsBridge;
		// The export is named after the track file plus ".gpx" and goes under /IRUN4FUN/gpx.
		String s = read(p), g = runapp.getStoragePath() + "/IRUN4FUN/gpx/" + new File(p).getName() + ".gpx";
		b.js_cb_rs("gpx_out", "");
		assertTrue(new File(g).isFile());
		new File(p).delete();
		b.js_cb_rs("importGPX", g);
		AppHost.settle();
		// Re-importing the exported GPX rebuilds the deleted track with the same samples.
		assertEquals(s, read(p));
	}

	static int pts(WebBridge b) throws Exception {
		return new JSONObject(b.js_cb_rs("get_gps", "0")).getJSONArray("pts").length();
	}

	static String trackAt(long ms) {
		// The name uses the default time zone, the same one the app's file names are formatted in.
		return runapp.getDirPath(2) + "/" + new SimpleDateFormat("yyyy-MM-dd.HH.mm.ss").format(new Date(ms)) + ".bs.track";
	}

	/** The samples of a track file: lat,lon,altitude,time,steps; */
	static String read(String path) {
		TrackRecorder r = new TrackRecorder();
		r.open(path);
		GpsPoint p = new GpsPoint();
		StringBuilder s = new StringBuilder();
		// readSample returns the step count, and a negative value once no sample is left.
		for (long n; (n = r.readSample(p)) >= 0;)
			s.append(p.latitude).append(',').append(p.longitude).append(',').append(p.altitude).append(',').append(p.time).append(',').append(n).append(';');
		return s.toString();
	}
}
