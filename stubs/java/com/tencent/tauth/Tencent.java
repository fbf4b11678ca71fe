// Stand-in for the QQ SDK's Tencent class: holds the session it is given and keeps the last login or share request, with its listener, for a test to answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	public static String lastCall, lastScope;
	public static Bundle lastParams;
	public static IUiListener lastListener;
	private String openId = "", accessToken = "";
	private long expiresTime;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public final void setOpenId(String openId) {
		this.openId = openId;
	}

	/** expiresTime: the expiry in ms since the epoch, as text ("" for none). */
	public final void setAccessToken(String token, String expiresTime) {
		accessToken = token;
		this.expiresTime = expiresTime.equals("") ? 0 : Long.parseLong(expiresTime);
	}

	public final boolean isSessionValid() {
		return !openId.equals("") && !accessToken.equals("") && expiresTime > System.currentTimeMillis();
	}

	public final void logout(Context context) {
		openId = "";
		accessToken = "";
		expiresTime = 0;
	}

	public final void login(Activity activity, String scope, IUiListener listener) {
		keep("login", scope, null, listener);
	}

	public final void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		keep("shareToQQ", null, params, listener);
	}

	public final void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		keep("shareToQzone", null, params, listener);
	}

	private static void keep(String call, String scope, Bundle params, IUiListener listener) {
		lastCall = call;
		lastScope = scope;
		lastParams = params;
		lastListener = listener;
	}
}
