/*
 * Tests track sync between the app and the StubServer. server() empties the server down to account
 * "7" with token "good", login stores that uid with a token in settings, remote adds tracks on the
 * server side, and AppHost.track writes local ones. syncTracks covers upload, download, pushing
 * info, remote deletion and upload after a finished run; syncDecisions covers reconciling local
 * and server state track by track; syncNeedsValidToken covers the toasts and unchanged state
 * without a binding or with a bad token.
 */
package com.letv.run4fun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	static final long MIN = 60000;
	/**
	 * Rounded down to whole seconds, so the start time remote formats to seconds names the same
	 * instant as the local track.
	 */
	final long NOW = System.currentTimeMillis() / 1000 * 1000;

	/** The stub server, emptied: no release, no tracks, one account "7" with token "good". */
	static StubServer server() throws Exception {
		StubServer s = AppHost.server();
		synchronized (s) {
			s.tracks.clear();
			s.tokens.clear();
			s.identities.clear();
			s.feedback.clear();
			s.releaseVersion = 0;
			s.tokens.put("7", "good");
		}
		return s;
	}

	static void login(String token) {
		((runapp) RuntimeEnvironment.getApplication()).putSettings("irun_uid", "7", "irun_token", token);
	}

	static StubServer.Track remote(StubServer s, long start, int t, String info, byte[] data) {
		StubServer.Track k = new StubServer.Track();
		k.uid = "7";
		// Formatted in the default time zone, to the second.
		k.s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start));
		k.t = t;
		k.info = info;
		k.data = data;
		synchronized (s) {
			// Ids run 900, 901, … in the order tracks are added.
			k.id = 900 + s.tracks.size();
			s.tracks.add(k);
		}
		return k;
	}

	static String b64(String s) {
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}

	@Test
	public void syncTracks() throws Exception {
		StubServer s = server();
		login("good");
		String mine = AppHost.track(12, NOW - 60 * MIN), theirs = AppHost.track(12, NOW - 90 * MIN);
		byte[] data = Files.readAllBytes(new File(theirs).toPath());
		// Deleted locally, so only the server's copy exists; its bytes are kept to compare after
		// download.
		new File(theirs).delete();
		StubServer.Track down = remote(s, NOW - 90 * MIN, 0, "", data);
		HomeActivity a = AppHost.start();
		WebBridge page = a.mainWebView.jsBridge;
		page.js_cb_rs("sync_tr");
		AppHost.settle();
		StubServer.Track up;
		synchronized (s) {
			// The server's list grows from one to two: mine uploaded, theirs already there.
			assertEquals(2, s.tracks.size());
			up = s.tracks.get(1);
		}
		assertArrayEquals(Files.readAllBytes(new File(mine).toPath()), up.data);
		assertArrayEquals(data, Files.readAllBytes(new File(theirs).toPath()));
		String rows = page.js_cb_rs("queryHistory");
		// Both rows carry their server id as sid.
		assertTrue(rows, rows.contains("\"sid\":\"" + up.id + "\",") && rows.contains("\"sid\":\"" + down.id + "\","));
		// info is pushed; rm_tr with a token deletes remotely
		page.js_cb_rs("tk_info", mine, "fast");
		page.js_cb_rs("rm_tr", theirs, down.s);
		AppHost.settle();
		synchronized (s) {
			assertTrue(up.info.endsWith("a" + b64("fast")));
			// rm_tr with the server track's start time brings its t to −1000.
			assertEquals(-1000, down.t);
		}
		// a finished run is uploaded
		page.gpsctl(1);
		AppHost.settle();
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// Fourteen fixes 3 s apart, about 11 m each, make the run the upload below needs.
		for (int i = 0; i < 14; i++) {
			Location l = new Location("gps");
			l.setLatitude(40 + i * 0.0001);
			l.setLongitude(116.3);
			l.setTime(NOW + i * 3000);
			l.setElapsedRealtimeNanos((i + 1) * 3000000000L);
			shadowOf(lm).simulateLocation(l);
			shadowOf(Looper.getMainLooper()).idle();
		}
		page.gpsctl(5);
		AppHost.settle();
		synchronized (s) {
			assertEquals(3, s.tracks.size());
		}
	}

	@Test
	public void syncDecisions() throws Exception {
		// Four local tracks 100 to 400 minutes old, each matched by a server track at the same
		// start time below.
		String gone = AppHost.track(12, NOW - 100 * MIN), deleted = AppHost.track(12, NOW - 200 * MIN);
		String newer = AppHost.track(12, NOW - 300 * MIN), older = AppHost.track(12, NOW - 400 * MIN);
		StubServer s = server();
		HomeActivity a = AppHost.start();
		WebBridge page = a.mainWebView.jsBridge;
		// Both are given local info "mine"; deleted is removed locally before login.
		page.js_cb_rs("tk_info", newer, "mine");
		page.js_cb_rs("tk_info", older, "mine");
		page.js_cb_rs("rm_tr", deleted, "x");
		login("good");
		// The server copy of gone has t −1000, so sync removes the local file and its history row.
		remote(s, NOW - 100 * MIN, -1000, "", null);
		StubServer.Track r2 = remote(s, NOW - 200 * MIN, 0, "", null);
		// info "<minutes since the start>a<text>": the larger number was written later and wins
		StubServer.Track r3 = remote(s, NOW - 300 * MIN, 0, "290a" + b64("theirs"), null);
		remote(s, NOW - 400 * MIN, 0, "410a" + b64("theirs"), null);
		page.js_cb_rs("sync_tr");
		AppHost.settle();
		assertFalse(new File(gone).exists());
		assertFalse(page.js_cb_rs("queryHistory").contains(JSONObject.quote(gone)));
		assertEquals("mine", page.js_cb_rs("gtk_info", newer));
		assertEquals("theirs", page.js_cb_rs("gtk_info", older));
		synchronized (s) {
			// Removed locally while the server copy still had t 0, so sync sets it to −1000.
			assertEquals(-1000, r2.t);
			// The local info for newer is written about 300 minutes after its start, beating the
			// server's 290, so the server gets it; "30\d" allows 300 to 309.
			assertTrue(r3.info.matches("30\\da" + b64("mine")));
			// Nothing is uploaded or added: the four server tracks stay four.
			assertEquals(4, s.tracks.size());
		}
	}

	@Test
	public void syncNeedsValidToken() throws Exception {
		AppHost.track(12, NOW - 60 * MIN);
		StubServer s = server();
		HomeActivity a = AppHost.start();
		// With no uid stored, sync stops at a toast asking to bind a third-party account first.
		a.mainWebView.jsBridge.sns_up(0);
		AppHost.settle();
		assertEquals("请先绑定第三方帐号，否则，换手机无法找到存储记录", ShadowToast.getTextOfLatestToast());
		login("bad");
		a.mainWebView.jsBridge.js_cb_rs("sync_tr");
		AppHost.settle();
		assertEquals("同步失败", ShadowToast.getTextOfLatestToast()); // no list: nothing is taken as local-only
		// The local track keeps sid "-1" and the server receives nothing.
		assertTrue(a.mainWebView.jsBridge.js_cb_rs("queryHistory").contains("\"sid\":\"-1\","));
		synchronized (s) {
			assertEquals(0, s.tracks.size());
		}
	}
}
