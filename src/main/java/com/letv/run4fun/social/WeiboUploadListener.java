/*
 * Reports the upload result with a toast: a reply beginning with a created_at field counts as
 * success, any other non-empty reply as failure pointing to expired authorization, and an
 * exception as plain failure.
 */
package com.letv.run4fun.social;

import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

final class WeiboUploadListener implements RequestListener {
	   final WeiboShare weiboShare;
	   
	   WeiboUploadListener(WeiboShare weiboshare)
	   {
	       this.weiboShare = weiboshare;
	   }
	
	@Override
	public final void onComplete(String response) {
	       // An empty or null reply shows nothing.
	       if (!TextUtils.isEmpty(response)) {
		       Log.e("wokao upload 1", response);
	           if(response.startsWith("{\"created_at\"")) {
					SocialAccount.activity.showShortToast("微博发送成功");
				}else {
					SocialAccount.activity.showShortToast("微博发送失败，授权可能过期，请到设置取消并重新绑定微博帐号");
				}
	       }
	   }

	@Override
	public final void onWeiboException(WeiboException e) {
		Log.e("wokao wb e", e.getMessage());
		SocialAccount.activity.showShortToast("微博发送失败");
	}

}
