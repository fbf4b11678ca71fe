/*
 * Runs the update check off the UI thread with a client obtained at start and shut down in
 * finally. A newer server version opens the update dialog on the UI thread.
 */
package com.letv.run4fun;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// Asks the server for the newest release: {"v":versionCode,"msg":text}, v 0 when it holds none.
final class UpdateCheckThread extends Thread {
	final HomeActivity activity;

	UpdateCheckThread(HomeActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		HttpClient client = LenientSslSocketFactory.createDefaultClient();
		try {
			int code = ((runapp) activity.getApplication()).versionCode;
			JSONObject json = new JSONObject(EntityUtils.toString(client.execute(
					new HttpGet("https://tracks.example/db/update.php?v=" + code)).getEntity(), "UTF-8"));
			// For installed code 12, v 13 shows the dialog with msg; v 12 or 0 shows nothing
			// unless autoCheck is set. A missing v throws and ends in the catch.
			if (json.getInt("v") > code) {
				final String msg = json.optString("msg");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.showUpdateDialog(msg);
					}
				});
			} else if (activity.autoCheck) {
				activity.showMessage("已是最新版本");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
