/*
 * Routes messages on the main looper to the activity by their what code: toast text, the two share
 * calls on activity.weChat, or a CallbackHolder whose listener receives its payload.
 */
package com.letv.run4fun;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class HomeHandler extends Handler {
	final HomeActivity activity;

	HomeHandler(HomeActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.showShortToast((String) msg.obj);
			break;
		case 644:
			activity.weChat.share((String) msg.obj);
			break;
		case 109817:
			activity.weChat.shareImage(activity.imagePath, (Boolean) msg.obj);
			break;
		case 972850:
			CallbackHolder holder = (CallbackHolder) msg.obj;
			holder.listener.onResult(holder.payload);
		}
	}
}
