/*
 * Handles the Weibo SSO result: cancel logs and clears the session, an error shows a failure
 * toast, and success parses the token, binds or logs in with it, saves it and fetches the user's
 * profile.
 */
package com.letv.run4fun.social;

import android.os.Bundle;
import android.util.Log;

import com.letv.run4fun.runapp;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

final class WeiboLoginListener implements WeiboAuthListener {
	   public SocialAccount account;
	   final WeiboShare weiboShare;
	   public WeiboLoginListener(WeiboShare weiboshare, SocialAccount account)
	   {
	       weiboShare = weiboshare;
	       this.account = account;
	   }

	@Override
	public void onCancel() {
		Log.e("wokao weibo", "onCancel ");
		weiboShare.logout();
	}

	@Override
	public void onComplete(Bundle values) {
		weiboShare.accessToken = Oauth2AccessToken.parseAccessToken(values);
		if(weiboShare.accessToken != null && weiboShare.accessToken.isSessionValid()) {
			// With a uid already stored, the Weibo identity is bound to it; otherwise it is used
			// to log in. The id is prefixed, e.g. Weibo uid 123 becomes "sinaweibo123".
			if(!SocialAccount.uid.equals("")) {
				account.bind("sinaweibo"+weiboShare.accessToken.getUid(), weiboShare.accessToken.getToken());
			}else {
				account.login("sinaweibo"+weiboShare.accessToken.getUid(), weiboShare.accessToken.getToken());
			}
			runapp app = (runapp)SocialAccount.activity.getApplication();
			app.saveWeiboToken(weiboShare.accessToken);
			// bind or login and this profile fetch each run on their own thread, so their replies
			// may arrive in either order.
			weiboShare.fetchUserInfo();
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Log.e("wokao weibo", "onWeiboException "+e.getMessage());
		SocialAccount.activity.showShortToast("微博授权失败");
	}

}
