/*
 * Manages a Weibo OAuth2 token and posts with it. The token is loaded from app settings at
 * construction; authorize starts SSO only when there is no valid token, keeping the SsoHandler so
 * onActivityResult can pass the result back, and WeiboLoginListener then stores the new token and
 * calls fetchUserInfo. publish uploads text plus a picture asynchronously, reporting through
 * WeiboUploadListener. SocialAccount.init must run first, since the constructor reads the static
 * activity.
 */
package com.letv.run4fun.social;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.letv.run4fun.runapp;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public final class WeiboShare extends SocialAccount {
	SsoHandler ssoHandler;
	private RequestListener uploadListener;
	Oauth2AccessToken accessToken;
	
	public WeiboShare() {
		uploadListener = new WeiboUploadListener(this);
		accessToken = ((runapp)activity.getApplication()).getWeiboSession();
	}
	
	public final void logout() {
		runapp app = (runapp)activity.getApplication();
		// Only a valid token is blanked and saved, so the stored copy is cleared; an invalid or
		// absent one is just dropped from memory.
		if(accessToken != null && accessToken.isSessionValid()) {
			accessToken.setUid("");
			accessToken.setToken("");
			accessToken.setExpiresTime(0L);
			app.saveWeiboToken(accessToken);
		}
		accessToken = null;
	}
	/**
	 * @see {@link Activity#onActivityResult}
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("wokao weibo cb",requestCode+"");
		// ssoHandler stays null until authorize has started an SSO flow, so results arriving
		// before that are ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 支持发文字+图片。
	 */
	public final void publish(String content, Bitmap bitmap) {
		// Without a valid token nothing is sent and the user is told to bind the account in
		// settings.
		if(accessToken != null && accessToken.isSessionValid()) {
			WeiboParameters weiboparams = new WeiboParameters("YOUR_WEIBO_APP_KEY");
			weiboparams.put("status", content);
			weiboparams.put("access_token", accessToken.getToken());
			weiboparams.put("pic", bitmap);	
			activity.showShortToast("正在发送微博，请稍后");
			new AsyncWeiboRunner(activity).requestAsync("https://api.weibo.com/2/statuses/upload.json", weiboparams, "POST", uploadListener);
		} else {
			Log.e("wokao wb e","mAccessToken");
			activity.showShortToast("请到设置先绑定[或重新绑定]微博帐号");
		}
	}
	
	/**
	 * 认证
	 * 认证时以SSo优先,授权过的则省略了认证过程,可以直接取accessToken
	 */
	public final void authorize() {
		if(accessToken == null || !accessToken.isSessionValid()) {
			AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			ssoHandler = new SsoHandler(activity, authInfo);
			// This object serves as both the WeiboShare and the account used for bind or login.
			ssoHandler.authorize(new WeiboLoginListener(this, this));
		}
	}
	
	/**
	 * 获取用户的昵称和头像
	 */
		public final void fetchUserInfo() {
			// accessToken must be non-null here; the only caller runs this after a valid token is
			// set.
			String url = "https://api.weibo.com/2/users/show.json?"+ "uid=" +accessToken.getUid();
			request(url+"&access_token="+accessToken.getToken(), new WeiboUserInfoHandler(this));
		}
}
