/*
 * Opens the String result as a new web page through HomeActivity.addWebPage.
 */
package com.letv.run4fun;

final class PathCallback implements ResultListener {
	final HomeActivity activity;

	PathCallback(HomeActivity activity) {
		this.activity = activity;
	}

	public final void onResult(Object obj) {
		activity.addWebPage((String) obj);
	}
}
