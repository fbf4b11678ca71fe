package com.letv.run4fun.social;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * The answer to a Weibo sign-in started by SsoHandler.authorize.
 */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
