/*
 * Opens the package installer on the downloaded file: onResult ignores its argument and views
 * activity.apkName from the external storage root with the package-archive MIME type.
 */
package com.letv.run4fun;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

final class ApkInstallCallback implements ResultListener {
	final HomeActivity activity;

	ApkInstallCallback(HomeActivity activity) {
		this.activity = activity;
	}

	public final void onResult(Object obj) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), activity.apkName)),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
