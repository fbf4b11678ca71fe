/*
 * Drives the WebBridge of an activity started through AppHost.start directly from the test.
 * Commands that return text are checked at once. Commands that post work to the UI thread are
 * checked after settle, by reading the last URL the page loaded, the started intents, toasts, logs
 * or system services.
 */
package com.letv.run4fun;

import static com.letv.run4fun.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	@Test
	public void settingsAndText() throws Exception {
		HomeActivity a = start();
		WebBridge b = a.mainWebView.jsBridge;
		runapp app = (runapp) a.getApplication();
		// A key with a value sets the cookie and answers "ok"; the key alone reads it back.
		assertEquals("ok", b.cookieop("sid", "7"));
		assertEquals("7", b.cookieop("sid"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", b.md5("abc"));
		// The version answer has the form name【code】.
		assertEquals("1.0【1】", b.js_cb_rs("version"));
		assertTrue(new JSONObject(b.js_cb_rs("txrx")).has("rx"));
		assertEquals("hi", b.js_cb_rs("B64D", "aGk="));
		// One set_str call can carry several key/value pairs; here it stores two.
		assertEquals("", b.js_cb_rs("set_str", "_w", "70", "tips", "1"));
		b.js_cb_rs("savecfg", "{\"_c\":\"km\"}");
		// The three values come from both writers, set_str and savecfg.
		assertEquals("70/1/km", b.js_cb_rs("get_str", "_w") + "/" + b.js_cb_rs("get_str", "tips") + "/" + b.js_cb_rs("get_str", "_c"));
		// An unknown setting key and an unknown command both give back this same fallback string.
		assertEquals("fuck you", b.js_cb_rs("get_str", "irun_token"));
		assertEquals("fuck you", b.js_cb_rs("nope"));
		app.extras.put("nick", "run");
		assertTrue(b.js_cb_rs("query_user").contains("\"nick\":\"run\""));
		app.mac = "m1";
		app.deviceId = "d1";
		// The concatenation is m1 + d1 + "0", so uf answers "0".
		assertEquals("m1d10", b.js_cb_rs("mac") + b.js_cb_rs("dev_key") + b.js_cb_rs("uf"));
		assertEquals("等待GPS定位成功后再开始", b.js_cb_rs("query_tips", "1"));
		// A tip number with no text, such as 3, answers "".
		assertEquals("", b.js_cb_rs("query_tips", "3"));
		b.js_cb_rs("clip", "run code");
		assertEquals("run code", ((ClipboardManager) a.getSystemService(Activity.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		b.js_cb_rs("vibrator");
		assertTrue(Arrays.equals(new long[] { 100, 900, 100, 900 }, shadowOf((Vibrator) a.getSystemService(Activity.VIBRATOR_SERVICE)).getPattern()));
		b.log("l1");
		b.img64("i1");
		assertEquals("l1", ShadowLog.getLogsForTag("wokao js").get(0).msg);
		assertEquals("i1", ShadowLog.getLogsForTag("wokao img64:").get(0).msg);
		b.msg("hello");
		b.js_cb_rs("font_size", "24");
		b.set_volume(0.5f);
		// msg, font_size and set_volume post to the main thread, so their effects can only be seen
		// after settle.
		settle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(24, a.mainWebView.getSettings().getDefaultFontSize());
	}

	static WokaoWebView page(HomeActivity a) {
		// The visible page is the webapp_page inside whichever child of the flipper is current.
		return (WokaoWebView) a.viewFlipper.getCurrentView().findViewById(R.id.webapp_page);
	}

	@Test
	public void pageCommands() throws Exception {
		HomeActivity a = start();
		WokaoWebView v = a.mainWebView;
		WebBridge b = v.jsBridge;
		v.loadUrl("https://feedback.example/fb.html");
		b.home();
		settle();
		// home from a page outside the app goes to setting.html first; a second home reaches
		// home.html.
		assertEquals("file:///android_asset/setting.html", url(v));
		b.home();
		settle();
		assertEquals("file:///android_asset/home.html", url(v));
		b.js_cb_rs("iframe", "x\"\\\n");
		settle();
		// The argument is escaped as a JSON string: x, quote, backslash, newline becomes "x\"\\\n"
		// inside iframecb.
		assertEquals("javascript:iframecb(\"x\\\"\\\\\\n\")", url(v));
		b.js_cb_rs("map_cb");
		settle();
		assertEquals("javascript:paceChange(0,1)", url(v));
		b.refresh();
		settle();
		assertEquals("javascript:page_ctl.refresh()", url(v));
		b.rec_cb("1.amr");
		settle();
		assertEquals("javascript:record_bt.update('1.amr')", url(v));
		b.rec_cb(null);
		settle();
		// A null recording calls update with no argument at all.
		assertEquals("javascript:record_bt.update()", url(v));
		a.setIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/a.t"))));
		b.js_cb_rs("cif");
		settle();
		// cif puts the Base64 of the intent's file path into his= and marks it with b64=1, loaded
		// in the current page.
		assertEquals("file:///android_asset/home.html?b64=1&his=L3NkY2FyZC9hLnQ=", url(page(a)));
		b.desktop(-1);
		settle();
		// desktop(-1) leaves the main page in front.
		assertSame(v, page(a));
		b.desktop(1);
		// a device calls the bridge on its own thread
		HandlerThread bridge = new HandlerThread("bridge");
		bridge.start();
		// The exception is printed so that the thread still ends and the join below returns.
		new Handler(bridge.getLooper()).post(() -> {
			try {
				b.js_cb_rs("new_iframe", "file:///android_asset/x.html");
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		});
		// quitSafely runs the posted call before the looper stops, so after join the bridge call
		// has finished and settle can run what it posted.
		bridge.quitSafely();
		bridge.join();
		settle();
		// After new_iframe the flipper holds three children, and the new page loads the given URL.
		assertEquals(3, a.viewFlipper.getChildCount());
		assertEquals("file:///android_asset/x.html", url(page(a)));
		b.js_cb_rs("pwr", "1", "u9");
		// pwr stores the given uid in pendingUid.
		assertEquals("u9", a.pendingUid);
		b.js_cb_rs("gobackx");
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		b.selectbg("bgcb");
		settle();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked image's path is passed to the callback named in selectbg, quoted as a JS
		// string.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/bg.jpg"))));
		assertEquals("javascript:bgcb(\"/sdcard/bg.jpg\")", url(page(a)));
	}
}
