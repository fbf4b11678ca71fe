/*
 * Tests the update offer, the answer when no newer release exists, and the crash report, all
 * against the one server from SyncTest.server(). The server's fields are set and read inside
 * synchronized (s) because its own threads read them while serving the app.
 */
package com.letv.run4fun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCrashTest {
	@Test
	public void update() throws Exception {
		StubServer s = SyncTest.server();
		byte[] apk = { 'P', 'K', 3, 4 };
		// Release 2 with a four-byte archive is offered before start, so the check that runs
		// during AppHost.start() finds it and shows its message in a dialog.
		synchronized (s) {
			s.releaseVersion = 2;
			s.releaseMsg = "v2";
			s.releaseBytes = apk;
		}
		HomeActivity a = AppHost.start(); // its quiet check finds v2
		synchronized (s) {
			// Dropping the release again right after start keeps the shared server from offering
			// it to later tests in the same JVM.
			s.releaseVersion = 0;
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("v2", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the download runs on a plain thread
		Intent i = null;
		// Up to 400 rounds of 50 ms gives the download thread about 20 s to finish, with the main
		// looper run each round.
		for (int n = 0; n < 400 && i == null; n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			i = shadowOf(a).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(i.getData().getPath()).toPath()));
	}

	@Test
	public void noNewerRelease() throws Exception {
		SyncTest.server();
		HomeActivity a = AppHost.start();
		// Without a newer release, start shows no dialog, and an explicit check_up answers only
		// with a toast.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		a.mainWebView.jsBridge.js_cb_rs("check_up");
		AppHost.settle();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void crashReport() throws Exception {
		StubServer s = SyncTest.server();
		AppHost.start();
		// AppHost.exits blocks the process exit the crash handler triggers, so the log file and
		// the feedback post can still be checked afterwards.
		assertTrue(AppHost.exits(new Runnable() {
			public void run() {
				CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			}
		}));
		AppHost.settle();
		File[] logs = new File(runapp.getStoragePath() + "/lepao/crash").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().startsWith("crash-"));
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("IllegalStateException: boom"));
		synchronized (s) {
			assertEquals(1, s.feedback.size());
			// Element 1 of the posted feedback entry carries the report text.
			assertTrue(s.feedback.get(0)[1].contains("IllegalStateException: boom"));
		}
	}
}
