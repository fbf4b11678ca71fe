/*
 * Each test starts the app and drives WebBridge image commands. imgc covers camera and gallery
 * capture cropped to 720x1280, a copy of a photo into DCIM, and a photo that cannot be read. imgx
 * applies named filters to the cropped picture, and screenshot, ssx and sss render and save the
 * page. img fetches a URL into a data URI through ImageCache. Every path is under runapp's storage
 * folders, and dir resolves to /IRUN4FUN/imgc/ because index 5 falls to the default folder.
 */
package com.letv.run4fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	HomeActivity a;
	WebBridge js;
	String dir;

	@Before
	public void setUp() {
		a = AppHost.start();
		js = a.mainWebView.jsBridge;
		dir = runapp.getDirPath(5) + "/imgc/";
	}

	/** The device's media store: Intent turns a capture's file URI into its URI (targetSdk < 30). */
	public static class Media extends ContentProvider {
		/**
		 * Only call is used; the other methods are stubs to satisfy ContentProvider.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

		public Bundle call(String m, String path, Bundle e) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return b;
		}
	}

	/**
	 * Writes a lossless PNG and returns the path, so a call can be an argument.
	 */
	static String save(Bitmap b, String path) throws Exception {
		FileOutputStream o = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		return path;
	}

	static Bitmap bmp(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	void cropped(Intent i, Uri picked) {
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(picked));
		// The crop is written as abc720.jpg, and its path is passed to sns_ctl.imgccb.
		assertEquals("javascript:sns_ctl.imgccb('" + dir + "abc720.jpg')", AppHost.url(a.mainWebView));
		Bitmap c = BitmapFactory.decodeFile(dir + "abc720.jpg");
		assertEquals(720, c.getWidth());
		// 720 wide at 9:16 gives 1280 high; a delta of 3 allows for rounding.
		assertEquals(1280, c.getHeight(), 3);
	}

	// imgc camera (wide photo) and gallery (tall picture) -> 9:16 at 720 wide; camera photo to DCIM
	@Test
	public void imgc() throws Exception {
		// Registered under the authority "media", which the app calls to resolve a captured file.
		Robolectric.setupContentProvider(Media.class, "media");
		js.js_cb_rs("imgc", "0");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture must write to dir + abc.jpg; a 1600x900 landscape stands in for the photo.
		assertEquals(dir + "abc.jpg", save(bmp(1600, 900), out.getPath()));
		// A camera result carries no data URI, so null is passed.
		cropped(i, null);
		js.js_cb_rs("imgc", "1");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, i.getAction());
		// A 400x1000 portrait picked from the gallery must crop to the same 720x1280.
		cropped(i, Uri.fromFile(new File(save(bmp(400, 1000), runapp.getStoragePath() + "/t.png"))));
		js.js_cb_rs("imgc", "2");
		i = shadowOf(a).getNextStartedActivity();
		save(bmp(9, 9), dir + "abc.jpg");
		// imgc 2 copies abc.jpg into this folder as irun_ files and reports the copy to cam.onret.
		new File(runapp.getStoragePath() + "/DCIM/Camera").mkdirs(); // the device's camera folder
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		String u = AppHost.url(a.mainWebView);
		assertTrue(u.startsWith("javascript:cam.onret('" + runapp.getStoragePath() + "/DCIM/Camera/irun_"));
		// Index 22 skips "javascript:cam.onret('" (11 + 10 + 1 characters), and length - 2 drops
		// the closing "')".
		assertEquals(new File(dir + "abc.jpg").length(), new File(u.substring(22, u.length() - 2)).length());
		js.js_cb_rs("imgc", "0");
		// An empty file is what the app finds when the camera wrote nothing usable.
		new FileOutputStream(dir + "abc.jpg").close(); // a photo that can't be read, as on a device
		// Without this, Robolectric decodes any bytes, and the unreadable-image toast would not
		// appear.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		AppHost.settle();
		assertEquals("图片无法读取", ShadowToast.getTextOfLatestToast());
	}

	void px(String filter, int x, int y, int rgb) {
		int p = BitmapFactory.decodeFile(js.js_cb_rs("imgx", filter)).getPixel(x, y);
		// Shifts 0, 8 and 16 pick blue, green and red; each channel may differ by 4.
		for (int s = 0; s < 24; s += 8)
			assertEquals(filter, rgb >> s & 255, p >> s & 255, 4);
	}

	// imgx filters of abc720.jpg: gray 100 with a block of (60,200,20) at the top
	@Test
	public void imgx() throws Exception {
		new File(dir).mkdirs();
		Bitmap b = bmp(100, 100);
		// 0x64 is 100 in each channel.
		b.eraseColor(0xff646464);
		for (int y = 0; y < 32; y++)
			for (int x = 32; x < 64; x++)
				b.setPixel(x, y, 0xff3cc814);
		save(b, dir + "abc720.jpg");
		// raw returns the source file's own path unchanged.
		assertEquals(dir + "abc720.jpg", js.js_cb_rs("imgx", "raw.0.0"));
		// 0.3*60 + 0.59*200 + 0.11*20 = 138.2, which is 0x8a.
		px("hb.0.0", 40, 8, 0x8a8a8a); // .3r + .59g + .11b
		px("hb.0.0", 50, 50, 0x646464);
		px("dk.0.5", 40, 8, 0xffffff); // luminance 157 >= 127
		px("dk.0.5", 50, 50, 0);
		// The block is 32x32 = 1024 of 10000 pixels, so about 90% are gray.
		px("zft1.0.5", 50, 50, 0xffffff); // 90% of the pixels are gray 100: equalized to 228
		px("zft1.0.10", 50, 50, 0);
		px("zft1.0.10", 40, 8, 0xffffff);
		// Gray 100 tinted with red becomes 200,0,0.
		px("RGBS.ff0000.10", 50, 50, 0xc80000);
		px("RGBS.808080.10", 50, 50, 0x646464); // no saturation: stays gray
		// 100 + 150 = 250, which is 0xfa.
		px("lt.0.0", 50, 50, 0xfafafa); // the centre gets +150
		px("lt.0.0", 0, 0, 0x646464); // the corners are outside the light
		px("xx.0.5", 50, 50, 0); // an unknown filter gives a black picture
	}

	// screenshot, ssx (page slices stitched), sss (a copy in storage, none outside)
	@Test
	public void screenshots() {
		// Robolectric's WebView keeps a 0x0 frame: give it a screen's
		ReflectionHelpers.setField(a.mainWebView, "mRight", 320);
		ReflectionHelpers.setField(a.mainWebView, "mBottom", 400);
		String ss = runapp.getDirPath(0);
		assertEquals(ss, js.js_cb_rs("screenshot"));
		// The screenshot is as tall as the 400-pixel view.
		assertEquals(400, BitmapFactory.decodeFile(ss).getHeight());
		assertEquals(ss, js.js_cb_rs("ssx", "2.5"));
		// With ssx "2.5" the stitched picture is 600 high.
		assertEquals(600, BitmapFactory.decodeFile(ss).getHeight());
		assertEquals("保存成功，文件为：手机存储/IRUN4FUN/a.jpg", js.js_cb_rs("sss", "a.jpg"));
		// The saved copy goes under getDirPath(4), the /IRUN4FUN folder, with the same byte size
		// as the screenshot.
		assertEquals(new File(ss).length(), new File(runapp.getDirPath(4) + "/a.jpg").length());
		// A name containing ".." is refused and no file is written outside.
		assertEquals("保存失败", js.js_cb_rs("sss", "../x.jpg"));
	}

	// img: URL -> data URI, the second time from the cache
	@Test
	public void img() throws Exception {
		// A new ImageCache replaces the singleton, so entries cached by earlier tests in this
		// sandbox cannot answer.
		ReflectionHelpers.setStaticField(ImageCache.class, "instance", ReflectionHelpers.callConstructor(ImageCache.class));
		final int[] hits = { 0 };
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/a.png", x -> {
			hits[0]++;
			x.getResponseHeaders().add("Content-Type", "image/gif");
			// The first request gets a 404 and later ones a 200, each with the same 3-byte body.
			x.sendResponseHeaders(hits[0] == 1 ? 404 : 200, 3);
			x.getResponseBody().write(new byte[] { 1, 2, 3 });
			x.close();
		});
		s.start();
		try {
			String url = "http://localhost:" + s.getAddress().getPort() + "/a.png";
			assertEquals("", js.js_cb_rs("img", url)); // an error page is not kept
			// The MIME type comes from Content-Type, and the bytes 1,2,3 encode as AQID followed
			// by a newline.
			assertEquals("data:image/gif;base64,AQID\n", js.js_cb_rs("img", url));
			assertEquals("data:image/gif;base64,AQID\n", js.js_cb_rs("img", url));
			// Two hits only: the 404 and the first success; the third call is served from the
			// cache.
			assertEquals(2, hits[0]);
		} finally {
			s.stop(0);
		}
	}
}
