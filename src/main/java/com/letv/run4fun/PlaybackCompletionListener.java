/*
 * Advances the owning player's clip queue each time the MediaPlayer finishes a clip, so queued
 * clips play back to back.
 */
package com.letv.run4fun;

import android.media.MediaPlayer;

final class PlaybackCompletionListener
        implements MediaPlayer.OnCompletionListener
{
    final VoicePlayer owner;

    PlaybackCompletionListener(VoicePlayer voicePlayer)
    {
        this.owner = voicePlayer;
    }

    public final void onCompletion(MediaPlayer player)
    {
        this.owner.playNext();
    }
}
