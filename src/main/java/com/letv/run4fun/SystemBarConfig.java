/*
 * Reads the system bar sizes, whether a navigation bar is shown and the orientation once, from the
 * activity's resources at construction. The getters return only those snapshots, so a later
 * rotation is not reflected.
 */
package com.letv.run4fun;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

final class SystemBarConfig {
	private final int statusBarHeight, navBarHeight, navBarWidth;
	private final boolean hasNavBar, portrait;

	SystemBarConfig(Activity activity, boolean translucentStatus, boolean translucentNav) {
		Resources res = activity.getResources();
		statusBarHeight = dimen(res, "status_bar_height");
		navBarHeight = dimen(res, "navigation_bar_height");
		navBarWidth = dimen(res, "navigation_bar_width");
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		// "qemu.hw.mainkeys" overrides the resource: "1" hardware keys (no bar), "0" a bar
		String keys = SystemBarTint.navKeyProperty;
		// With the property null and config_showNavigationBar true, the bar counts as present;
		// with the property null and no such resource, it counts as absent.
		hasNavBar = !"1".equals(keys) && ("0".equals(keys) || (id > 0 && res.getBoolean(id)));
		portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private static int dimen(Resources res, String name) {
		int id = res.getIdentifier(name, "dimen", "android");
		// A dimension the platform does not define has id 0 and reads as 0 pixels.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	final int statusBarHeight() {
		return statusBarHeight;
	}

	final int navBarHeight() {
		return navBarHeight;
	}

	final int navBarWidth() {
		return navBarWidth;
	}

	final boolean hasNavBar() {
		return hasNavBar;
	}

	final boolean isPortrait() {
		return portrait;
	}
}
