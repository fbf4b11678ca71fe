/*
 * Wraps the Tencent QQ SDK: the constructor restores the saved QQ openid and token into a Tencent
 * instance, authorize logs in only when that session is invalid, share posts a title and image to
 * QQ or Qzone, and logout clears the session. It reads the static activity, so SocialAccount.init
 * must run before construction.
 */
package com.letv.run4fun.social;

import android.os.Bundle;

import com.letv.run4fun.runapp;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public final class QqShare extends SocialAccount {
	static String qqAppId = "YOUR_QQ_APP_ID";
	Tencent tencent = null;
	runapp app;
	String qqUid = "", qqToken = "", qqName = "", qqAvatarUrl = "",
			qqExpiresTime = "0";
	public QqShare() {
		app = (runapp) activity.getApplication();
		tencent = Tencent.createInstance(qqAppId,
				activity.getApplicationContext());
		 qqUid = app.getSetting("qq_uid");
		 qqToken = app.getSetting("qq_token");
		 qqName = app.getSetting("qq_name");
		// The stored expiry is read only when a token exists; otherwise the "0" default stays.
		if (!qqToken.equals("")) {
			 qqExpiresTime = app.getSetting("qq_expires_time");
		}
		tencent.setOpenId(qqUid);
		tencent.setAccessToken(qqToken, qqExpiresTime);
	}

	public final void release() {
	}

	/**
	 * Qzone receives imgPath inside an image-URL list, while the QQ branch passes it as a local
	 * image path; both carry the same summary and target link.
	 */
	public final void share(final String title, String imgPath, boolean toQzone) {
		if (toQzone) {
			Bundle params = new Bundle();
			params.putInt("req_type", 1);// 类型
			params.putString("title", title);
			params.putString("summary", "点我下载安卓爱跑软件");
			params.putString("targetUrl",
					"http://dwz.cn/1jYU2B");
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(imgPath);
			params.putStringArrayList("imageUrl",
					imageUrls);
			params.putInt("cflag", 1);

			tencent.shareToQzone(activity, params, new QqUiListener(this,3));
		} else {
			Bundle params = new Bundle();
			params.putInt("req_type", 5); // 类型

			params.putString("title", title);
			params.putString("summary", "点我下载安卓爱跑软件");
			params.putString("targetUrl",
					"http://dwz.cn/1jYU2B");
			params.putString("imageLocalUrl", imgPath);

			tencent.shareToQQ(activity, params, new QqUiListener(this,3));
		}

	}

	public final void authorize() {
		if (!tencent.isSessionValid()) {
			tencent.login(activity, "get_user_info,get_simple_userinfo",
					new QqUiListener(this,0));
		}
	}

	public final void logout() {
		tencent.logout(activity);// 清除auth信息
		// Resets the in-memory openid and token as well; the saved qq_ settings are left
		// untouched.
		tencent.setOpenId("");
		tencent.setAccessToken("", "");
	}
}
