package com.letv.run4fun.social;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * type 0 answers a login, type 3 a share to QQ or Qzone.
 */
final class QqUiListener implements IUiListener {
	   final QqShare qqShare;
	   final int type;
	   
	   QqUiListener(QqShare qqshare, int type)
	   {
	       this.qqShare = qqshare;
	       this.type = type;
	   }

	@Override
	public void onComplete(Object response) {
		if(type == 3) {
			SocialAccount.activity.showShortToast("分享成功");
			// Read and cleared by HomeActivity.onResume through runapp.getSharedNotice.
			qqShare.app.sharedNotice = "qq";
			return;
		}
		try{
			JSONObject json = (JSONObject)response;
			String openid = json.getString("openid");
			String token = json.getString("access_token");
			// Stored as the expiry in ms since the epoch; expires_in counts seconds from now.
			String expires = String.valueOf(System.currentTimeMillis() + json.getLong("expires_in") * 1000);
			qqShare.tencent.setOpenId(openid);
			qqShare.tencent.setAccessToken(token, expires);
			if(qqShare.tencent.isSessionValid()) {
				// Same as Weibo: bind to the existing account, or log in, with the "qq" prefix.
				if(!SocialAccount.uid.equals("")) {
					qqShare.bind("qq"+openid, token);
				}else {
					qqShare.login("qq"+openid, token);
				}
				qqShare.app.putSettings("qq_uid", openid, "qq_token", token);
				qqShare.app.putSetting("qq_expires_time", expires);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onError(UiError e) {
		Log.e("wokao qq", "onError "+type+" "+e.errorMessage);
	}

	@Override
	public void onCancel() {
		Log.e("wokao qq", "onCancel "+type);
	}
}
