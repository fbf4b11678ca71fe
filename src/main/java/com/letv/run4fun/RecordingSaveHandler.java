/*
 * Bridge callback that routes a page result to the VoicePlayer obtained for the bridge's activity;
 * a result that is not a String fails the cast.
 */
package com.letv.run4fun;

final class RecordingSaveHandler implements ResultCallback {
    final WebBridge host;

    RecordingSaveHandler(WebBridge webBridge) {
        host = webBridge;
    }

    @Override
    public final void onResult(Object arg) {
        String str = (String) arg;
        // Passes the String result to VoicePlayer's saveRecording.
        VoicePlayer.getInstance(host.activity).saveRecording(str);
    }
}
