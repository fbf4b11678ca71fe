/*
 * Logs each finished media-scanner run, printing the scanned path and the content Uri that the
 * scanner returned for it.
 */
package com.letv.run4fun;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener{ 
	@Override
	public final void onScanCompleted(String path, Uri uri) {
		 Log.e("wokao ExternalStorage", "Scanned " + path + ":");
		 Log.e("wokao ExternalStorage", "-$amp;>amp;$nbsp;uri=" + uri);
		}
}
