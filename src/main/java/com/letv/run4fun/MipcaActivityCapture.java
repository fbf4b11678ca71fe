/*
 * Scans a QR code, either from the live camera or from an image picked from storage, and returns
 * the decoded text to the calling activity under the "result" key with RESULT_OK. The camera opens
 * only once the preview surface exists, at resume or when surfaceCreated fires, and a
 * CaptureActivityHandler is then created to run decoding. onPause quits the handler and closes the
 * camera, so the next resume starts over. Camera results arrive in handleDecode, while picked
 * images go through onActivityResult and decodeImagePath.
 */
package com.letv.run4fun;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {

	private CaptureActivityHandler handler;

	private ViewfinderView viewfinder;
	private boolean hasSurface;
	private Vector decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	Button selectButton = null;
	private boolean vibrate;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		CameraManager.init(getApplication());
		viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
		selectButton = (Button) this.findViewById(R.id.select_pic);
		selectButton.setBackgroundColor(0xd086aa10);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// hasSurface records whether the preview surface currently exists. If it does not,
		// registering the callback defers camera start to surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		}
		// These are reset on every resume, and the handler is created with these values.
		decodeFormats = null;
		characterSet = null;
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nulling the handler lets initCamera build a new one after the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();

	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	/**
	 * The handle of recognition is called when the result is returned.
	 */
	public final void handleDecode(com.google.zxing.Result obj) {
		inactivityTimer.onActivity();
		// vibrate is set to true on each resume, so a decode after resume vibrates for 200 ms.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}

		String result = obj.getText();
		// An empty result finishes without calling setResult, so the caller receives the
		// activity's default result, RESULT_CANCELED with no data.
		if (result.equals("")) {
			Toast.makeText(MipcaActivityCapture.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			Toast.makeText(MipcaActivityCapture.this, result, Toast.LENGTH_SHORT).show();
			bundle.putString("result", result);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
		}
		MipcaActivityCapture.this.finish();
	}

	private void decodeImagePath(String p) {
		String resultString = QrCodeUtil.decodeQrFile(p);
		// A null or empty decode leaves the activity open and sets no result, so the user can keep
		// scanning or pick another image.
		if (resultString == null || resultString.equals("")) {

		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			Toast.makeText(this, resultString, Toast.LENGTH_SHORT).show();
			bundle.putString("result", resultString);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 3 matches the picker started by selectfile.
			if (requestCode == 3) {
				Uri uri = data.getData();
				if ("content".equalsIgnoreCase(uri.getScheme())) {
					try {
						Cursor cursor = getContentResolver().query(uri, null, null, null, null);

						// The file path comes from the _data column. Any exception in this block
						// is reported as a failed scan.
						int column_index = cursor.getColumnIndexOrThrow("_data");

						if (cursor == null)
							return;

						cursor.moveToFirst();
						// Each row of the cursor is passed to decodeImagePath until moveToNext
						// returns false.
						do {
							decodeImagePath(cursor.getString(column_index));
						} while (cursor.moveToNext());
						cursor.close();
					} catch (Exception e) {
						Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
					}
				} else if ("file".equalsIgnoreCase(uri.getScheme())) {
					decodeImagePath(uri.getPath());
				}

			}
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			// If the camera cannot be opened, the method returns before creating a handler, so no
			// decoding runs.
			return;
		} catch (RuntimeException e) {
			return;
		}
		// The handler is created at most once per resume cycle, since onPause clears it.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	public final Handler getHandler() {
		return handler;
	}

	public final void drawViewfinder() {
		viewfinder.drawViewfinder();

	}

	/**
	 * Opens an image picker. The choice comes back through onActivityResult with request code 3.
	 */
	public void selectfile(View v) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 3);
	}

}
