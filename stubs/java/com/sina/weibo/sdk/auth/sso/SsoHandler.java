// Stand-in for the Weibo SDK's SsoHandler: authorize keeps the listener for a test; authorizeCallBack gives it one answer.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.letv.run4fun.social.WeiboAuthListener;
import com.sina.weibo.sdk.auth.AuthInfo;

public class SsoHandler {
	public static WeiboAuthListener lastListener;
	public static AuthInfo lastAuthInfo;
	private final AuthInfo authInfo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	public final void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		lastListener = listener;
		lastAuthInfo = authInfo;
	}

	/** RESULT_OK extras go to onComplete, any other result to onCancel; later results reach no one. */
	public final void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		WeiboAuthListener l = listener;
		listener = null;
		if (l == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			l.onComplete(data.getExtras());
		} else {
			l.onCancel();
		}
	}
}
