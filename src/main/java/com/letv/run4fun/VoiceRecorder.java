/*
 * Records microphone audio to AMR files in the player's recordingDir, one recording at a time.
 * Stopping hands the file path to the main WebView's bridge.
 */
package com.letv.run4fun;

import android.media.MediaRecorder;

final class VoiceRecorder {
	final VoicePlayer owner;
	private MediaRecorder recorder;
	private String path;

	VoiceRecorder(VoicePlayer owner) {
		this.owner = owner;
	}

	final void startRecording() {
		if (recorder != null) return;
		path = owner.recordingDir + "/" + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		try {
			// These calls follow the order MediaRecorder requires: source, format, encoder,
			// output, prepare, start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	final void stopRecording() {
		if (recorder == null) return;
		try {
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		// The path is reported even when stop threw.
		owner.activity.mainWebView.jsBridge.rec_cb(path);
	}
}
