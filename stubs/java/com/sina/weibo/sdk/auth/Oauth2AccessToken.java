// Stand-in for the Weibo SDK's Oauth2AccessToken: a signed-in user's uid, token and expiry (ms since the epoch).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String uid = "", token = "";
	private long expiresTime;

	/** Reads uid, access_token and expires_in (seconds from now); null for no values. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return null;
		}
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.uid = values.getString("uid", "");
		t.token = values.getString("access_token", "");
		try {
			t.expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000;
		} catch (NumberFormatException e) {
		}
		return t;
	}

	public final boolean isSessionValid() {
		return !token.equals("") && expiresTime > System.currentTimeMillis();
	}

	public final String getUid() {
		return uid;
	}

	public final String getToken() {
		return token;
	}

	public final long getExpiresTime() {
		return expiresTime;
	}

	public final void setUid(String uid) {
		this.uid = uid;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
