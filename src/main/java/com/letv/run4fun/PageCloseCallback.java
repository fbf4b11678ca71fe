/*
 * Closes a secondary page: the main WebView is kept, and any other view's parent container leaves
 * the flipper before the view is destroyed.
 */
package com.letv.run4fun;

import android.view.View;

final class PageCloseCallback implements ResultListener {
	final HomeActivity activity;

	PageCloseCallback(HomeActivity activity) {
		this.activity = activity;
	}

	public final void onResult(Object obj) {
		WokaoWebView view = (WokaoWebView) obj;
		if (view == activity.mainWebView) return;
		activity.viewFlipper.removeView((View) view.getParent());
		view.destroy();
	}
}
