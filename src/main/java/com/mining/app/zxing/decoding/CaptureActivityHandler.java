/*
 * The constructor builds the decode hints, starts the "decode" thread, starts the camera preview
 * and requests the first frame, so CameraManager must already be initialised and its driver
 * opened. Each frame then loops: CameraManager posts it to decodeHandler, decode runs on the
 * background thread and posts SUCCEEDED or FAILED back to this handler. A failure asks for the
 * next frame, while a success goes to the activity and ends the loop. quitSynchronously stops the
 * preview and the thread.
 */
package com.mining.app.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.letv.run4fun.MipcaActivityCapture;
import com.mining.app.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

// Frames are decoded on a thread of their own; results come back here, on the UI thread.
public final class CaptureActivityHandler extends Handler {

	private static final int DECODE = 1;
	private static final int SUCCEEDED = 2;
	private static final int FAILED = 3;

	private final MipcaActivityCapture activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;

	public CaptureActivityHandler(MipcaActivityCapture activity, Vector decodeFormats, String characterSet) {
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread built
		// this handler.
		super(Looper.getMainLooper());
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		// The thread has already been started, so getLooper can return its looper.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	// NV21 frame: its first width * height bytes are the luminance plane.
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// The whole frame is scanned, with no crop or rotation; only the first width*height
			// luminance bytes are read.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			// not found or a bad frame: ask for another
		} finally {
			// reset runs after every frame, found or not, so no decoder state carries over to the
			// next frame.
			reader.reset();
		}
		if (result != null) {
			obtainMessage(SUCCEEDED, result).sendToTarget();
		} else {
			sendEmptyMessage(FAILED);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// A success requests no further frame; scanning stays stopped unless something calls
		// requestPreviewFrame again.
		if (msg.what == SUCCEEDED) {
			activity.handleDecode((Result) msg.obj);
		} else if (msg.what == FAILED) {
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// join waits for the decode thread to end; an interrupt is swallowed and the cleanup
			// still goes on.
			decodeThread.join();
		} catch (InterruptedException e) {
		}
		// Drops any SUCCEEDED or FAILED message the decode thread posted before it ended, so
		// handleDecode cannot run after shutdown.
		removeCallbacksAndMessages(null);
	}
}
