/*
 * Counts audio (.amr, .mp3) and image (.svg, .gif, .png, .jpg) names during one listing and
 * accepts only image names, so the listing returns images.
 */
package com.letv.run4fun;

import java.io.File;
import java.io.FilenameFilter;

final class MediaCountFilter
        implements FilenameFilter
{
    int audioCount;
    int imageCount;

    MediaCountFilter(VoicePlayer voicePlayer)
    {
        this.audioCount = 0;
        this.imageCount = 0;
    }

    public final boolean accept(File dir, String name)
    {
        // Audio names are counted but still rejected.
        if ((name.endsWith(".amr")) || (name.endsWith(".mp3"))) {
            this.audioCount += 1;
        }
        if ((name.endsWith(".svg")) || (name.endsWith(".gif")) || (name.endsWith(".png")) || (name.endsWith(".jpg"))) {
            this.imageCount += 1;
            return true;
        }
        return false;
    }
}
