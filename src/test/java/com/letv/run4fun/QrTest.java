/*
 * Exercises the QR features the page reaches through WebBridge: producing the user's own code
 * images, scanning a friend's code from a camera frame or from a picked image file, and the
 * luminance conversion the decoder relies on. setUp starts the app through AppHost and swaps the
 * TrackCache and CameraManager singletons by reflection, so no state from an earlier test carries
 * over. Both scan paths end in added, which hands the scan result to HomeActivity and checks that
 * the friend list and the page both react.
 */
package com.letv.run4fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mining.app.zxing.camera.CameraManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QrTest {
	HomeActivity a;
	WebBridge js;

	@Before
	public void setUp() {
		// Each test gets its own started activity, and js is the bridge of its main web view,
		// called the way the page's script would call it.
		a = AppHost.start();
		js = a.mainWebView.jsBridge;
		// The field is replaced with an instance built by the private constructor, so entries held
		// by an earlier test's cache are gone.
		ReflectionHelpers.setStaticField(TrackCache.class, "instance", ReflectionHelpers.callConstructor(TrackCache.class));
		// Nulling the field means no CameraManager, nor a camera it opened, survives from an
		// earlier test.
		ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
	}

	/**
	 * Delivers result under the request intent that started the scan, then expects ol_list JSON to
	 * hold an object whose "k" begins with the scanned text and the page to have been told to
	 * refresh.
	 */
	void added(Intent req, Intent result, String text) {
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, result);
		assertTrue(js.js_cb_rs("ol_list").contains("{\"k\":\"" + text + "\""));
		assertEquals("javascript:sns_ctl.refresh()", AppHost.url(a.mainWebView));
	}

	// qr (the uid setting, else the device id), qr_f and qr_dl images that decode back
	@Test
	public void qr() {
		runapp app = (runapp) a.getApplication();
		app.deviceId = "dev1"; // Robolectric has no ANDROID_ID
		// With no irun_uid setting, qr falls back to the device id.
		assertEquals("dev1", js.js_cb_rs("qr"));
		app.putSetting("irun_uid", "u7");
		assertEquals("u7", js.js_cb_rs("qr"));
		String l = js.js_cb_rs("ol_list");
		// Once the uid is set, the user's own entry is keyed "G-" plus the uid and the device id
		// no longer appears.
		assertTrue(l.contains("\"G-u7\":") && !l.contains("dev1"));
		String f = js.js_cb_rs("qr_f");
		assertEquals(runapp.getDirPath(2) + "/qrx.png", f);
		assertEquals("u7", QrCodeUtil.decodeQrFile(f));
		// Beside qrx.png, a second image named with ".g.png" appended encodes the "G-" form of the
		// uid.
		assertEquals("G-u7", QrCodeUtil.decodeQrFile(f + ".g.png"));
		assertEquals("http://t.cn/RUz3jf1", QrCodeUtil.decodeQrFile(js.js_cb_rs("qr_dl")));
	}

	// scan_qr: the capture screen decodes a camera frame, the friend is added
	@Test
	public void scanQr() throws Exception {
		js.js_cb_rs("scan_qr");
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// Request code 4 is what HomeActivity later receives the capture screen's result under.
		assertEquals(4, r.requestCode);
		ActivityController<MipcaActivityCapture> cc = Robolectric.buildActivity(MipcaActivityCapture.class, r.intent).setup();
		MipcaActivityCapture c = cc.get();
		// Calling surfaceCreated by hand is what makes CameraManager hold a camera, which the
		// preview frame below is fed through.
		c.surfaceCreated(((SurfaceView) c.findViewById(R.id.preview_view)).getHolder());
		Camera cam = ReflectionHelpers.getField(CameraManager.get(), "camera");
		BitMatrix m = new QRCodeWriter().encode("friend9", BarcodeFormat.QR_CODE, 300, 300,
				Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
		// A 640×480 YUV 4:2:0 frame: 307200 luma bytes followed by 153600 chroma bytes, 460800 in
		// all.
		byte[] f = new byte[640 * 480 * 3 / 2];
		Arrays.fill(f, (byte) 235);
		// Dark modules of value 20 go into the luma plane at offset (170, 90), which centres the
		// 300-pixel code: 170 + 300 + 170 = 640 and 90 + 300 + 90 = 480.
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 300; x++)
				if (m.get(x, y))
					f[(y + 90) * 640 + x + 170] = 20;
		shadowOf(cam).invokePreviewCallback(f);
		// Waits for the decode result to be posted back, up to 2000 rounds of 10 ms plus
		// main-looper idling, about 20 s, and stops as soon as the capture screen finishes.
		for (int n = 0; n < 2000 && !c.isFinishing(); n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		cc.pause();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		added(r.intent, shadowOf(c).getResultIntent(), "friend9");
	}

	// scan_qr_f (a picked image) and the capture screen's "select picture"
	@Test
	public void scanQrFile() throws Exception {
		// p holds a valid QR image of "friend5"; t is an empty file, standing for a pick that is
		// no image.
		String p = runapp.getStoragePath() + "/f.png";
		QrCodeUtil.saveQrImage(p, "friend5");
		File t = new File(runapp.getStoragePath(), "t.txt");
		new FileOutputStream(t).close();
		js.js_cb_rs("scan_qr_f");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, i.getAction());
		// a file that is no image decodes to "" (as on a device) and adds nobody
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The list is read before the non-image result so the next check can show it is unchanged.
		String l = js.js_cb_rs("ol_list");
		assertEquals("", QrCodeUtil.decodeQrFile(t.getPath()));
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(t)));
		assertEquals(l, js.js_cb_rs("ol_list"));
		added(i, new Intent().setData(Uri.fromFile(new File(p))), "friend5");
		// the capture screen's "select picture" button
		MipcaActivityCapture c = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		c.findViewById(R.id.select_pic).performClick();
		IntentForResult r = shadowOf(c).getNextStartedActivityForResult();
		// Request code 3 is the capture screen's own picture pick; it decodes the picked file
		// itself and finishes with the text in the "result" extra.
		assertEquals(3, r.requestCode);
		shadowOf(c).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(p))));
		assertTrue(c.isFinishing());
		assertEquals("friend5", shadowOf(c).getResultIntent().getStringExtra("result"));
	}

	// the decoder's luminance: gray as is, colour (r + 2g + b) / 4
	@Test
	public void luminance() {
		// The gray pixel has 0x64 = 100 in every channel; the colour pixel has r = 100, g = 200, b
		// = 60, so (100 + 400 + 60) / 4 = 140.
		Bitmap b = Bitmap.createBitmap(new int[] { 0xff646464, 0xff64c83c }, 2, 1, Bitmap.Config.ARGB_8888);
		byte[] l = new BitmapLuminanceSource(b).getMatrix();
		assertEquals(100, l[0]);
		// 140 does not fit a signed byte, so the stored value is masked back to 0..255.
		assertEquals(140, l[1] & 255);
	}
}
