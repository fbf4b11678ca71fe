/*
 * Drives voice announcements, recorded voice plans and sprite images through the page's bridge
 * calls. Each test starts the app through AppHost. Several tests read the VoicePlayer singleton's
 * private queue and player by reflection. The WeChat tests install its package and then read the
 * file of the last request sent to WeChatAPIFactory.
 */
package com.letv.run4fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Voice clips, voice plans and sprites. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	@Test
	public void clipOrder() {
		WebBridge b = start().mainWebView.jsBridge;
		assertEquals("_zh5 _zh13 _zh7", q(b, "audiopace", "2000", "0", "-1", "1"));
		assertEquals("_zh5 _zh13 _zh7 _zh5 _zh42 _zh7", q(b, "audiopace", "42195", "0", "-1", "0"));
		assertEquals("_zh5 _1 _zh3 _5 _zh6 _zh7 _zh12 _3m _4s _zh11 _1 _zh8 _2m _5s", q(b, "audiopace", "1500", "7384", "3725", "1"));
		assertEquals("_zh5 _0 _zh3 _5 _zh6 _zh7", q(b, "audiopace", "500", "0", "-1", "1"));
		// 1500 gives "_1 _zh3 _5" and 500 gives "_0 _zh3 _5". 50 gives only "_0", with no _zh3.
		assertEquals("_zh5 _0 _zh6 _zh7", q(b, "audiopace", "50", "0", "-1", "1"));
		assertEquals("_zh5 _1 _zh2 _0 _zh0 _zh6 _zh7", q(b, "audiopace", "1010000", "0", "-1", "1"));
		assertEquals("_zh5 _2 _zh2 _1 _zh1 _2 _zh0 _zh6 _zh7", q(b, "audiopace", "2120000", "0", "-1", "1"));
		assertEquals("_zh5 _1 _zh1 _0 _5 _zh3 _3 _zh6 _zh7", q(b, "audiopace", "105300", "0", "-1", "1"));
		// a plan that is not there: simple durations, and the plan setting is dropped
		b.js_cb_rs("set_str", "useraudiopace", "1", "useraudiopace_name", "p");
		// A plan that has no directory falls back to plain minute and second clips: 120 gives
		// "_2m". The useraudiopace setting is also reset to "0".
		assertEquals("_zh5 _zh0 _5 _zh6 _zh7 _2m", q(b, "audiopace", "15000", "120", "-1", "1"));
		assertEquals("0", b._app.getSetting("useraudiopace"));
		// with the plan: spoken durations
		new File(runapp.getDirPath(3) + "/p").mkdir();
		b.js_cb_rs("set_str", "useraudiopace", "1");
		assertEquals("_zh5 _zh13 _zh7 _zh12 _2 _zh9 _5 _zh10 _zh11 _1 _zh8 _4 _zh0 _5 _zh9", q(b, "audiopace", "2000", "7325", "6300", "1"));
		assertEquals("_interm0", q(b, "interm", "-1", "0", "0"));
		assertEquals("_interm3 _1m _5s _interm4 _1 _zh8", q(b, "interm", "2", "65", "3600"));
		assertEquals("_3 x.amr", q(b, "rsc", "3"));
		assertEquals("_zh4", q(b, "rsc", "7"));
	}

	@Test
	public void plays() throws Exception {
		HomeActivity a = start();
		// the built-in voice: each clip from assets/audio, played to the end of the queue
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
		a.mainWebView.jsBridge.js_cb_rs("audiopace", "1500", "7384", "3725", "1");
		MediaPlayer m = ReflectionHelpers.getField(VoicePlayer.getInstance(a), "mediaPlayer");
		for (int i = 0; i < 14; i++) {
			assertTrue(m.isPlaying());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertFalse(m.isPlaying());
		assertTrue(((List<?>) ReflectionHelpers.getField(VoicePlayer.getInstance(a), "playQueue")).isEmpty());
		assertFalse(VoicePlayer.getInstance(a).audioFocused);
		String d = runapp.getDirPath(3) + "/p/";
		new File(d).mkdir();
		// Only these two clips are given plan files, named clip + ".mp3.amr". That is enough to
		// check that the plan's files are played in queue order.
		for (String c : new String[] { "_zh5", "_zh13" }) {
			new File(d + c + ".mp3.amr").createNewFile();
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(d + c + ".mp3.amr"), new MediaInfo(100, 0));
		}
		a.mainWebView.jsBridge.js_cb_rs("set_str", "useraudiopace", "1", "useraudiopace_name", "p");
		a.mainWebView.jsBridge.js_cb_rs("audiopace", "2000", "0", "-1", "1");
		m = ReflectionHelpers.getField(VoicePlayer.getInstance(a), "mediaPlayer");
		assertTrue(m.isPlaying());
		assertEquals(DataSource.toDataSource(d + "_zh5.mp3.amr"), shadowOf(m).getDataSource());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertTrue(m.isPlaying());
		assertEquals(DataSource.toDataSource(d + "_zh13.mp3.amr"), shadowOf(m).getDataSource());
		// released as the app closes: the next announcement gets a new player (a device's released one throws)
		VoicePlayer.releaseInstance();
		// Releasing drops the singleton, so the new instance needs its equalizer set again before
		// it plays.
		equalize(a);
		a.mainWebView.jsBridge.js_cb_rs("audiopace", "2000", "0", "-1", "1");
		MediaPlayer n = ReflectionHelpers.getField(VoicePlayer.getInstance(a), "mediaPlayer");
		assertTrue(n != m && n.isPlaying());
	}

	@Test
	public void voicePlan() throws Exception {
		HomeActivity a = wechat();
		WebBridge b = a.mainWebView.jsBridge;
		String d = runapp.getDirPath(3);
		b.js_cb_rs("rec_s");
		b.js_cb_rs("rec_e");
		AppHost.settle();
		// The recorded file's path is the text between the first and last single quote of the URL
		// passed to record_bt.update.
		String u = AppHost.url(a.mainWebView), f = u.substring(u.indexOf('\'') + 1, u.lastIndexOf('\''));
		assertTrue(u.startsWith("javascript:record_bt.update('" + d + "/1/"));
		new File(f).createNewFile(); // what the device's recorder wrote
		b.js_cb_rs("rec_sav", "p");
		AppHost.settle();
		assertEquals("[\"p\"]", b.js_cb_rs("rec_list"));
		assertTrue(new File(d + "/p/" + new File(f).getName()).isFile());
		b.js_cb_rs("set_str", "useraudiopace_name", "p");
		b.js_cb_rs("rec_share", "p");
		AppHost.settle();
		assertEquals(d + "/p.o2.o", shared());
		// With no argument, rec_rm still leaves the list empty. The only plan was "p", which is
		// also the selected plan name.
		b.js_cb_rs("rec_rm");
		assertEquals("[]", b.js_cb_rs("rec_list"));
	}

	@Test
	public void sprites() throws Exception {
		WebBridge b = wechat().mainWebView.jsBridge;
		File f = new File(runapp.getStoragePath(), "x.png");
		f.createNewFile();
		String u = b.js_cb_rs("cpsvg", f.getPath()), l = "[\"" + u + "\"]";
		// cpsvg copies the image into getDirPath(6) and returns a file URL. A path that does not
		// exist gives "".
		assertEquals("file:///" + runapp.getDirPath(6) + "/x.png", u);
		assertEquals("", b.js_cb_rs("cpsvg", f.getPath() + "x"));
		assertTrue(b.js_cb_rs("svg-").contains(u));
		b.js_cb_rs("svg_share", l);
		AppHost.settle();
		assertEquals(runapp.getDirPath(3) + "/svg.o3.o", shared());
		// The share sends one zip, and the image sits under tmpsprite/ inside it.
		assertNotNull(new ZipFile(shared()).getEntry("tmpsprite/x.png"));
		b.js_cb_rs("svg_rm", l);
		assertFalse(b.js_cb_rs("svg-").contains(u));
	}

	/** Plays the page's call and returns the player's queue of clips. */
	static String q(WebBridge b, String... v) {
		// Arrays.copyOf pads the arguments to five with nulls, so shorter calls like "rsc" still
		// go through the five-argument js_cb_rs.
		String[] a = Arrays.copyOf(v, 5);
		b.js_cb_rs(a[0], a[1], a[2], a[3], a[4]);
		List<?> l = ReflectionHelpers.getField(VoicePlayer.getInstance(null), "playQueue");
		// ".mp3" is stripped so the assertions list bare clip names. Other suffixes, such as
		// "x.amr", remain.
		return TextUtils.join(" ", l).replace(".mp3", "");
	}

	/** Starts the app; the device's equalizer knows its band levels (Robolectric's has none to read). */
	static HomeActivity start() {
		HomeActivity a = AppHost.start();
		equalize(a);
		return a;
	}

	static void equalize(HomeActivity a) {
		// Every band level is set once so the equalizer has levels to read. It is then put into
		// the player instance for a.
		Equalizer e = new Equalizer(0, 0);
		for (short i = 0; i < e.getNumberOfBands(); i++)
			e.setBandLevel(i, (short) 0);
		ReflectionHelpers.setField(VoicePlayer.getInstance(a), "equalizer", e);
	}

	/** Starts the app with WeChat installed. */
	static HomeActivity wechat() {
		HomeActivity a = AppHost.start();
		PackageInfo p = new PackageInfo();
		p.packageName = "com.tencent.mm";
		shadowOf(a.getPackageManager()).installPackage(p);
		// Clearing the requests makes shared() see only this test's shares.
		WXAPIFactory.sentRequests.clear();
		return a;
	}

	/** The file of the last WeChat share. */
	static String shared() {
		List<?> l = WXAPIFactory.sentRequests;
		// The last request's media object is cast to a WXFileObject, so it fails if the last share
		// was not a file.
		return ((WXFileObject) ((SendMessageToWX.Req) l.get(l.size() - 1)).message.mediaObject).filePath;
	}
}
