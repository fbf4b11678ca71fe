package com.letv.run4fun;

import android.content.DialogInterface;

// The click starts a thread that runs this listener's run(): the download.
final class UpdateConfirmListener implements DialogInterface.OnClickListener, Runnable {
	final HomeActivity activity;

	UpdateConfirmListener(HomeActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		new Thread(this).start();
	}

	public final void run() {
		activity.downloadApk("https://tracks.example/db/" + activity.apkName);
	}
}
