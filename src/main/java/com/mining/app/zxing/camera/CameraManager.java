/*
 * A lazily created, process-wide wrapper around the old android.hardware.Camera API. init creates
 * the instance only once, and get returns null until init has run. A caller opens the driver with
 * a surface, then starts the preview, then asks for single frames. The preview size read at open
 * travels with every delivered frame. closeDriver stops the preview before it releases the camera.
 */
package com.mining.app.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	private static CameraManager cameraManager;
	private Camera camera;
	private boolean previewing;
	private int width;
	private int height;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open returns null when the device has no back-facing camera; that case is
			// turned into an IOException.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			// Frame size is read once here, and requestPreviewFrame reports these same numbers for
			// every frame.
			Camera.Size size = camera.getParameters().getPreviewSize();
			width = size.width;
			height = size.height;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the one-shot callback means a frame request still pending is not delivered
			// after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	// The next preview frame goes to handler as Message(what, width, height, bytes).
	public void requestPreviewFrame(final Handler handler, final int what) {
		// A request made while there is no camera or no preview is silently dropped.
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera c) {
					handler.obtainMessage(what, width, height, data).sendToTarget();
				}
			});
		}
	}
}
