/*
 * Covers HomeActivity's start-up and its plumbing to the page, using AppHost's start, url, title,
 * settle, track and exits. launch checks the main web view's page, font size and file-access
 * settings and that tracks both on disk and announced by local broadcast reach queryHistory;
 * backKey and pauseResume check what is sent to the page depending on the title set through
 * AppHost.title; openFile feeds VIEW intents for zip imports and track files; dialogsAndGestures
 * drives the chrome client's confirm dialogs, pinch zoom, long press and asset interception. Most
 * checks read the last URL loaded, since the activity calls the page by loading javascript: URLs.
 */
package com.letv.run4fun;

import static com.letv.run4fun.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.webkit.JsResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launch() {
		((runapp) RuntimeEnvironment.getApplication()).putSetting("_font_size", "1.25");
		// t1 exists before start; t2 is written after and announced through the ACTION_TRACK_FILE
		// broadcast with a filepath extra.
		String t1 = track(11, 1500000000000L);
		HomeActivity a = start();
		WokaoWebView v = a.mainWebView;
		assertNotNull(a.gpsService);
		assertEquals("file:///android_asset/home.html", url(v));
		assertEquals(20, v.getSettings().getDefaultFontSize());
		// a page's script reads no other origin and no other file
		assertFalse(v.getSettings().getAllowUniversalAccessFromFileURLs() || v.getSettings().getAllowFileAccessFromFileURLs());
		String t2 = track(11, 1600000000000L);
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(runapp.ACTION_TRACK_FILE).putExtra("filepath", t2));
		settle();
		String h = v.jsBridge.js_cb_rs("queryHistory");
		// Paths are quoted as JSON strings, the form they take in the listing.
		assertTrue(h, h.contains(JSONObject.quote(t1)) && h.contains(JSONObject.quote(t2)));
	}

	/**
	 * The title decides what BACK does, so it is set before each key press.
	 */
	static void back(HomeActivity a, String title) {
		AppHost.title(a.mainWebView, title);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backKey() {
		final HomeActivity a = start();
		WokaoWebView v = a.mainWebView;
		back(a, "track");
		assertEquals("javascript:goback()", url(v));
		// A nonzero tracker state refuses to quit from the home page: the first press shows a
		// toast, a second loads gobackx().
		a.gpsService.tracker.state = 1;
		back(a, "GPS running tracker home");
		assertEquals("请先停止锻炼再退出", ShadowToast.getTextOfLatestToast());
		back(a, "GPS running tracker home");
		assertEquals("javascript:gobackx()", url(v));
		a.gpsService.tracker.state = 0;
		// Zeroing lastBackTime keeps the earlier presses from counting as the first of a double
		// press.
		a.lastBackTime = 0;
		back(a, "GPS running tracker home");
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The second of two presses ends the app, and GPSService is stopped along with it.
		assertTrue(exits(new Runnable() {
			public void run() {
				back(a, "GPS running tracker home");
			}
		}));
		assertEquals(GPSService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void pauseResume() {
		HomeActivity a = start();
		WokaoWebView v = a.mainWebView;
		title(v, "GPS running tracker home");
		// Leaving the home page tells it the screen is off and marks locations as not valid.
		a.onPause();
		assertEquals("javascript:page_ctl.screen(0)", url(v));
		assertFalse(a.gpsService.locationValid);
		((runapp) a.getApplication()).sharedNotice = "qq";
		title(v, "setting");
		// On a non-home page with a pending sharedNotice, resuming schedules sns_ctl.refresh for
		// that platform 300 ms later.
		a.onResume();
		assertEquals("javascript:setTimeout(function(){sns_ctl.refresh(\"qq\");},300)", url(v));
		assertTrue(a.gpsService.locationValid);
		title(v, "GPS running tracker home");
		a.onResume();
		assertEquals("javascript:page_ctl.screen(1)", url(v));
	}

	/**
	 * Delivers a VIEW intent for a file as if another app opened it, then settles.
	 */
	static void open(HomeActivity a, String path) {
		a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path))));
		settle();
	}

	/**
	 * Writes a.o with one entry whose content is its own name; each call overwrites the previous
	 * file.
	 */
	static String zip(String entry) throws Exception {
		String p = runapp.getStoragePath() + "/a.o";
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(p));
		z.putNextEntry(new ZipEntry(entry));
		z.write(entry.getBytes());
		z.close();
		return p;
	}

	@Test
	public void openFile() throws Exception {
		HomeActivity a = start();
		WokaoWebView v = a.mainWebView;
		// Android routes the app's own shares and dated tracks to it
		for (String name : new String[] { "name.o2.o", "svg.o3.o", "2015-09-20.07.32.45.t" }) {
			Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File("/sdcard", name)), "application/octet-stream");
			assertEquals(name, HomeActivity.class.getName(), a.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		}
		// A tmpsprite/ entry lands in getDirPath(6) with the folder stripped, as x.png.
		open(a, zip("tmpsprite/x.png"));
		assertEquals("精灵已导入", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:monkey.listsvg();", url(v));
		assertTrue(new File(runapp.getDirPath(6) + "/x.png").isFile());
		title(v, "irun.cfg");
		// A run/ entry keeps its folder under getDirPath(3), and with the irun.cfg title the main
		// view moves to setting.html.
		open(a, zip("run/1.amr"));
		assertEquals("录音方案导入,请到设置界面配置", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(runapp.getDirPath(3) + "/run/1.amr").isFile());
		assertEquals("file:///android_asset/setting.html", url(v));
		open(a, "/nowhere/b.o");
		assertEquals("不支持的文件", ShadowToast.getTextOfLatestToast());
		String t = track(2, 1500000000000L);
		// A .t file opens in a second page of viewFlipper, whose URL carries the path
		// Base64-encoded with flag 2, NO_WRAP.
		open(a, t + ".t");
		assertEquals(2, a.viewFlipper.getChildCount());
		WokaoWebView p = (WokaoWebView) a.viewFlipper.getCurrentView().findViewById(R.id.webapp_page);
		assertEquals("file:///android_asset/home.html?b64=1&his=" + android.util.Base64.encodeToString((t + ".t").getBytes(), 2), url(p));
		v.jsBridge.js_cb_rs("cancle_iframe");
		p.jsBridge.js_cb_rs("cancle_iframe");
		settle();
		assertEquals(1, a.viewFlipper.getChildCount());
		// Closing both pages leaves one child, the main view's parent.
		assertSame(v.getParent(), a.viewFlipper.getChildAt(0));
	}

	@Test
	public void dialogsAndGestures() throws Exception {
		HomeActivity a = start();
		WokaoWebView v = a.mainWebView;
		final List<Boolean> r = new ArrayList<Boolean>();
		JsResult.ResultReceiver rr = new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult j) {
				r.add(j.getResult());
			}
		};
		JsResult[] j = { new JsResult(rr), new JsResult(rr), new JsResult(rr) };
		WokaoChromeClient c = (WokaoChromeClient) shadowOf(v).getWebChromeClient();
		// "Quit|Stop the run?|Yes|No" splits on "|" into title, message, positive and neutral
		// button labels.
		assertTrue(c.onJsConfirm(v, "", "Quit|Stop the run?|Yes|No", j[0]));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", shadowOf(d).getTitle());
		assertEquals("Stop the run?", shadowOf(d).getMessage());
		assertEquals("No", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		c.onJsConfirm(v, "", "a|b", j[1]);
		d = ShadowAlertDialog.getLatestAlertDialog();
		// With fewer parts the whole text becomes the message.
		assertEquals("a|b", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		c.onJsConfirm(v, "", "c", j[2]);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		settle();
		// Only the positive click confirms; the neutral click and the cancel both cancel their
		// JsResult.
		assertEquals("[true]", r.toString());
		assertTrue(!shadowOf(j[0]).wasCancelled() && shadowOf(j[1]).wasCancelled() && shadowOf(j[2]).wasCancelled());
		ZoomGestureListener z = new ZoomGestureListener(v);
		// A factor of 2 zooms in by 0.1, 1 loads nothing new, and 0.4 zooms out by 0.1.
		z.onScaleEnd(pinch(a, 2f));
		assertEquals("javascript:wkzoom(0.1)", url(v));
		z.onScaleEnd(pinch(a, 1f));
		assertEquals("javascript:wkzoom(0.1)", url(v));
		z.onScaleEnd(pinch(a, 0.4f));
		assertEquals("javascript:wkzoom(-0.1)", url(v));
		shadowOf(v).getOnLongClickListener().onLongClick(v);
		assertEquals("javascript:longpress()", url(v));
		for (int i = 0; i < 2; i++) { // each request gets the whole icon
			byte[] png = new byte[4];
			// Bytes 1 to 3 of a PNG signature spell "PNG", so each read must start from the icon's
			// first byte.
			shadowOf(v).getWebViewClient().shouldInterceptRequest(v, "file:///android_asset/ic_launcher.png").getData().read(png);
			assertEquals("PNG", new String(png, 1, 3));
		}
		// A missing asset yields null, leaving the request to the WebView.
		assertNull(shadowOf(v).getWebViewClient().shouldInterceptRequest(v, "file:///android_asset/x.png"));
	}

	static ScaleGestureDetector pinch(HomeActivity a, final float f) {
		// Only getScaleFactor is read, so the null listener is never called.
		return new ScaleGestureDetector(a, null) {
			public float getScaleFactor() {
				return f;
			}
		};
	}
}
