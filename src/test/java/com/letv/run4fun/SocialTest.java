/*
 * Covers sign-in with Weibo and QQ, the binding of those identities to an account on the
 * StubServer, image and track shares to Weibo, QQ and WeChat, and signing out. start clears the
 * calls the Weibo, Tencent and WeChat SDK classes record in static fields and installs their
 * packages, which needsTheApps shows oauth requires. weiboSignsIn plays Weibo's reply by handing
 * HomeActivity an activity result directly. The server's maps are read and written only inside
 * synchronized (s) blocks.
 */
package com.letv.run4fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/** Starts the app with Weibo, QQ and WeChat installed and the stand-ins emptied. */
	static HomeActivity start() throws Exception {
		// These fields are static, so calls recorded by an earlier test would otherwise be counted
		// here.
		AsyncWeiboRunner.lastUrl = null;
		SsoHandler.lastListener = null;
		Tencent.lastCall = null;
		WXAPIFactory.sentRequests.clear();
		HomeActivity a = AppHost.start();
		for (String p : new String[] { "com.sina.weibo", "com.tencent.mobileqq", "com.tencent.mm" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = p;
			shadowOf(a.getPackageManager()).installPackage(info);
		}
		return a;
	}

	/** Plays Weibo's answer to oauth("sinaweibo"). */
	static void weiboSignsIn(HomeActivity a, String uid) {
		a.mainWebView.jsBridge.js_cb_rs("oauth", "sinaweibo");
		// The uid, access token and expiry travel as string extras of the result.
		Intent data = new Intent().putExtra("uid", uid).putExtra("access_token", "wt").putExtra("expires_in", "3600");
		a.onActivityResult(32973, Activity.RESULT_OK, data);
		AppHost.settle();
	}

	@Test
	public void social() throws Exception {
		// The server holds only account "7", so this sign-in, with no login beforehand, creates a
		// new account.
		StubServer s = SyncTest.server();
		HomeActivity a = start();
		runapp app = (runapp) a.getApplication();
		WebBridge page = a.mainWebView.jsBridge;
		synchronized (s) {
			// Profile of Weibo user 77 as the server returns it; its name and icon end up as the
			// weibo_name and weibo_icon settings.
			s.weiboUsers.put("77", new String[] { "", "runner", "https://img.example/77.jpg" });
		}
		weiboSignsIn(a, "77");
		assertEquals("runner", app.getSetting("weibo_name"));
		assertEquals("https://img.example/77.jpg", app.getSetting("weibo_icon"));
		assertEquals("javascript:page_ctl.refresh()", AppHost.url(a.mainWebView));
		String uid = app.getSetting("irun_uid");
		synchronized (s) {
			// The server keys identities by platform plus platform uid, "sinaweibo77", and the
			// token the app keeps is the one issued for that account.
			assertEquals(uid, s.identities.get("sinaweibo77"));
			assertEquals(s.tokens.get(uid), app.getSetting("irun_token"));
		}
		assertEquals("同步完成", ShadowToast.getTextOfLatestToast());
		assertNotNull(app.getWeiboSession());
		// QQ signs in: its identity joins the account
		page.js_cb_rs("oauth", "qq");
		// QQ answers through the listener Tencent recorded; its openid binds "qqQ1" to the same
		// account.
		Tencent.lastListener.onComplete(new JSONObject("{\"openid\":\"Q1\",\"access_token\":\"qt\",\"expires_in\":3600}"));
		AppHost.settle();
		synchronized (s) {
			assertEquals(uid, s.identities.get("qqQ1"));
		}
		// image shares
		a.imagePath = runapp.getDirPath(0);
		FileOutputStream out = new FileOutputStream(a.imagePath);
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		page.js_cb_rs("sns_post", "wb", "hi");
		assertTrue(AsyncWeiboRunner.lastUrl.endsWith("/statuses/upload.json"));
		assertEquals("hi", AsyncWeiboRunner.lastParams.values.get("status"));
		page.js_cb_rs("sns_post", "qq", "hi");
		// The qq share sends the image under imageLocalUrl, the qz share as the first entry of an
		// imageUrl list.
		assertEquals(a.imagePath, Tencent.lastParams.getString("imageLocalUrl"));
		page.js_cb_rs("sns_post", "qz", "hi");
		assertEquals(a.imagePath, Tencent.lastParams.getStringArrayList("imageUrl").get(0));
		page.js_cb_rs("sns_post", "wx", "hi");
		page.js_cb_rs("sns_post", "wxp", "hi");
		page.js_cb_rs("irun_share");
		String track = AppHost.track(12, 1500000000000L);
		page.js_cb_rs("rec_share", track);
		// Idling lets queued shares reach WXAPIFactory before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Four WeChat requests in order: wx, wxp, irun_share, rec_share; the two image shares go
		// to scenes 0 and 1.
		assertEquals(4, WXAPIFactory.sentRequests.size());
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req r = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(i);
			assertEquals(i, r.scene);
			assertEquals(a.imagePath, ((WXImageObject) r.message.mediaObject).imagePath);
		}
		SendMessageToWX.Req r = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(2);
		assertTrue(r.message.mediaObject instanceof WXWebpageObject);
		r = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(3);
		String copy = ((WXFileObject) r.message.mediaObject).filePath;
		// rec_share sends a copy named track.t beside the track, of the same length.
		assertEquals(new File(track).getParent() + "/track.t", copy);
		assertEquals(new File(track).length(), new File(copy).length());
		// signing out
		page.js_cb_rs("oauth_cancle", "sinaweibo");
		assertNull(app.getWeiboSession());
		page.js_cb_rs("oauth_cancle", "qq");
		// Cleared so the check below sees only the call made by the next oauth.
		Tencent.lastCall = null;
		page.js_cb_rs("oauth", "qq");
		assertEquals("login", Tencent.lastCall);
	}

	@Test
	public void bindsToStoredAccount() throws Exception {
		StubServer s = SyncTest.server();
		SyncTest.login("good");
		weiboSignsIn(start(), "88");
		synchronized (s) {
			assertEquals("7", s.identities.get("sinaweibo88"));
			// A stored login as "7" with a valid token binds "sinaweibo88" to that account without
			// issuing a second token.
			assertEquals(1, s.tokens.size());
		}
	}

	@Test
	public void needsTheApps() throws Exception {
		HomeActivity a = AppHost.start();
		// No packages were installed here, so the sign-in stops at a toast asking for the Weibo
		// app.
		a.mainWebView.jsBridge.js_cb_rs("oauth", "sinaweibo");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先安装新浪微博", ShadowToast.getTextOfLatestToast());
	}
}
